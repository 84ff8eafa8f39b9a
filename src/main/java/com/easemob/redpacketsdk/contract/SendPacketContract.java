/*
 * Contract for the screen where a red packet or transfer is prepared and paid. The presenter first
 * fetches pay info, and the View is then told which payment dialog to show: a tip, no-password,
 * password or add-card dialog. Once paid, the packet is sent and the result comes back through
 * sendPacketToChat/sendTransferToChat or their error methods.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface SendPacketContract {
    /**
     * Methods here are requests; every result is reported back through View rather than returned.
     */
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取支付信息
         */
        void getPayInfo(RedPacketInfo redPacketInfo);

        /**
         * 检查红包状态
         *
         * @param id         红包id
         */
        void checkRedPacketStatus(String id, int chatType, int packetType);

        /**
         * 发送红包
         *
         * @param redPacketInfo 红包信息
         */
        void sendRedPacket(RedPacketInfo redPacketInfo);

        /**
         * 获取转账信息
         *
         * @param redPacketInfo 红包信息
         */
        void getTransferInfo(RedPacketInfo redPacketInfo);

        /**
         * Sends a transfer; the outcome arrives as sendTransferToChat or sendTransferError.
         */
        void sendTransferPacket(RedPacketInfo redPacketInfo);

        /**
         * Requests the device SMS; the View learns of it through showDeviceSmsDialog with the
         * mobile number and device id.
         */
        void sendSms();

        /**
         * 统计
         */
        void sendStatistics();
    }

    /**
     * Error codes are int for send failures but String for pay info failures, matching the two
     * callback styles the presenter uses.
     */
    interface View {
        /**
         * 发红包成功
         */
        void sendPacketToChat(String redpacketMessage);

        /**
         * 发送转账成功
         */
        void sendTransferToChat(String packetId);

        /**
         * 发送转账失败
         */
        void sendTransferError(int code, String errorMessage);

        /**
         * 发红包失败
         */
        void sendPacketError(int code, String errorMessage);

        /**
         * 显示支付提示弹窗
         */
        void showPayTipDialog(int accountBalance, PayInfo payInfo);

        /**
         * 显示无密码弹窗
         */
        void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        /**
         * 显示密码支付弹窗
         */
        void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        /**
         * 密码错误弹窗
         */
        void showPayPwdErrorDialog(int errorTimes, String message);

        /**
         * 显示获取红包支付信息错误弹窗
         */
        void showPayInfoError(String code, String errorMessage);

        /**
         * 显示设备短信弹窗
         */
        void showDeviceSmsDialog(String mobile, String deviceId);

        /**
         * 显示添加卡支付弹窗
         */
        void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int accountBalance);
    }
}
