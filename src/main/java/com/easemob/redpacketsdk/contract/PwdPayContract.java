/*
 * Two-sided contract for the password payment step: the View receives the results of sending a red
 * packet or transfer and of applying for and confirming a bank payment. Its implementation drives
 * the actions that produce them. A presenter built on BasePresenter holds the View and answers
 * each action through the matching success or error method of the View. An applyPay call is
 * followed by verifyPay with the code the user enters. sendSms leads to showDeviceSmsDialog.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface PwdPayContract {
    /**
     * V is the view type the presenter is attached to through IBasePresenter.
     */
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 发送红包
         */
        void sendRedPacket(RedPacketInfo redPacketInfo);

        /**
         * 检查红包状态
         */
        void checkRedPacketStatus(String id,int chatType,int packetType);

        /**
         * 更新配置
         */
        void updateSetting();

        /**
         * 申请支付
         */
        void applyPay(BankInfo bankInfo,String verifyType);

        /**
         * 确认支付
         */
        void verifyPay(PayInfo payInfo,String code);

        /**
         * 发送设备短信
         */
        void sendSms();

        /**
         * Transfer counterpart of sendRedPacket; its outcome arrives as sendTransferToChat or
         * sendTransferError.
         */
        void sendTransferPacket(RedPacketInfo redPacketInfo);

    }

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
         * Reports a failed transfer with the numeric error code and the message to show.
         */
        void sendTransferError(int code, String errorMessage);

        /**
         * 发红包失败
         */
        void sendPacketError(int code, String errorMessage);

        /**
         * 密码错误弹窗
         */
        void showPayPwdErrorDialog(int errorTimes, String message);

        /**
         * 申请支付成功
         */
        void applyPaySuccess(BankInfo bankInfo);

        /**
         * 申请支付失败
         */
        void applyPayError(String code, String message);

        /**
         * 确认支付成功
         */
        void verifyPaySuccess(String bankReference);

        /**
         * 确认支付失败
         */
        void verifyPayError(String code, String message);

        /**
         * 显示设备短信弹窗
         */
        void showDeviceSmsDialog(String mobile, String deviceId);
    }

}
