/*
 * Drives the password-payment screen for sending red packets and transfers: view requests are
 * forwarded to a PwdPayModel, and its callbacks are turned into view calls. Sending is
 * two-step: the model first issues a packet or transfer id, then the packet is sent, and a failed
 * send may lead to an SMS device-change request or a status check. The callbacks share state set
 * by the view-facing calls, so sendRedPacket or sendTransferPacket must run before any id, send or
 * status callback, and applyPay must run before onApplySuccess. detach releases the model.
 */
package com.easemob.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.model.impl.PwdPayModel;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.PwdPayContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import java.util.HashMap;

/**
 * 密码支付流程
 */
public class PwdPayPresenter extends BasePresenter<PwdPayContract.View> implements
        PwdPayContract.Presenter<PwdPayContract.View>, PwdPayModel.PaymentListener {

    /**
     * Kept from applyPay so that onApplySuccess can store the returned trade number as billRef and
     * hand the same object back to the view.
     */
    private BankInfo mBankInfo;
    private PwdPayModel mPwdPayModel;
    /**
     * Id from the last generate step, shared by the red packet and transfer paths; a retried send
     * reuses it instead of asking for a new id, and it is cleared only when a send or transfer
     * returns a non-empty id.
     */
    private String mRedPacketId;

    /**
     * The send in progress; later callbacks read tradeNo and amounts from it, so it is null until
     * a send method has run.
     */
    private RedPacketInfo mRedPacketInfo;

    private String error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。";
    /**
     * %1$s receives the paid amount, e.g. "10.00".
     */
    private String error_network_hint_packet = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    public PwdPayPresenter() {
        mPwdPayModel = new PwdPayModel();
        // Registering this object is what routes the model's results into the on* callbacks below.
        mPwdPayModel.setListener(this);

    }

    @Override
    public void sendSms() {
        // Also triggered by error code "101" from a send or transfer; the outcome arrives in
        // onSendSmsSuccess or onSendSmsError.
        mPwdPayModel.changeDeviceRequest();
    }

    @Override
    public void sendRedPacket(RedPacketInfo redPacketInfo) {
        this.mRedPacketInfo = redPacketInfo;
        // Without a cached id, an id is requested first and onGenerateIdSuccess finishes the send;
        // after an earlier failure the cached id is attached and the packet is sent directly.
        if (TextUtils.isEmpty(mRedPacketId)) {
            mPwdPayModel.generateId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mPwdPayModel.sendPacket(redPacketInfo);
        }
    }

    @Override
    public void applyPay(BankInfo bankInfo, String payPwd) {
        mBankInfo = bankInfo;
        mPwdPayModel.requestRecharge(bankInfo, payPwd);
    }

    @Override
    public void verifyPay(PayInfo payInfo, String smsCode) {
        mPwdPayModel.verifyRecharge(payInfo, smsCode);
    }

    @Override
    public void onGenerateIdSuccess(String redPacketId) {
        mRedPacketInfo.redPacketId = redPacketId;
        // Caching the id here lets a retry after a failed send reuse it.
        mRedPacketId = redPacketId;
        mPwdPayModel.sendPacket(mRedPacketInfo);
    }

    @Override
    public void onGenerateIdError(String bizErrCode, String bizErrMessage) {
        String error_message;
        int error_code;
        // An empty tradeNo yields code 11 and the plain retry message; otherwise code 9 and the
        // balance message filled with redPacketAmount.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            error_message = error_network_send_red_packet_fail;
            error_code = 11;
        } else {
            error_message = String.format(error_network_hint_packet, mRedPacketInfo.redPacketAmount);
            error_code = 9;
        }
        mView.sendPacketError(error_code, error_message);
    }

    @Override
    public void onApplySuccess(String tradeNo) {
        // Relies on mBankInfo having been set by applyPay.
        mBankInfo.billRef = tradeNo;
        mView.applyPaySuccess(mBankInfo);
    }

    @Override
    public void onApplyError(String bizErrCode, String bizErrMessage) {
        mView.applyPayError(bizErrCode, bizErrMessage);
    }

    @Override
    public void onVerifySuccess(String tradeNo) {
        mView.verifyPaySuccess(tradeNo);
    }

    @Override
    public void onVerifyError(String bizErrCode, String bizErrMessage) {
        mView.verifyPayError(bizErrCode, bizErrMessage);
    }

    @Override
    public void onSendPacketSuccess(String packetId) {
        // An empty packetId produces no view call and leaves the cached id in place for a retry.
        if (!TextUtils.isEmpty(packetId)) {
            mView.sendPacketToChat(packetId);
            mRedPacketId = null;
        }
    }

    @Override
    public void onSendPacketError(String bizErrCode, String bizErrMessage) {
        // A null or empty code produces no view call. "101" requests an SMS device change, "3003"
        // and "3005" show the password dialog with 5 or 6, and other codes map as "1021" to 8,
        // "-100" to 10 and anything else to 9.
        if (!TextUtils.isEmpty(bizErrCode)) {
            if (bizErrCode.equals("101")) {
                sendSms();
            } else if (bizErrCode.equals("3003")) {
                mView.showPayPwdErrorDialog(5, bizErrMessage);
            } else if (bizErrCode.equals("3005")) {
                mView.showPayPwdErrorDialog(6, bizErrMessage);
            } else {
                int error_code;
                if (bizErrCode.equals("1021")) {
                    error_code = 8;
                } else if (bizErrCode.equals("-100")) {
                    error_code = 10;
                } else {
                    error_code = 9;
                }
                packetErrorHandling(error_code, bizErrMessage);
            }
        }
    }

    /**
     * Code 10 starts a status check for the cached id with packetType 0 and timeOutNum 12; other
     * codes go straight to the view.
     */
    private void packetErrorHandling(int error_code, String error_message) {
        if (error_code == 10) {
            checkRedPacketStatus(mRedPacketId, 0, 12);
        } else {
            mView.sendPacketError(error_code, error_message);
        }
    }

    @Override
    public void checkRedPacketStatus(String redPacketId, int packetType, int timeOutNum) {
        mPwdPayModel.getPacketStatus(redPacketId, packetType, timeOutNum);
    }

    @Override
    public void onStatusSuccess(HashMap<String, Object> params) {
        // Even a successful status reply ends in a send error, with 11 or 9 chosen by whether
        // tradeNo is empty.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            mView.sendPacketError(11, "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。");
        } else {
            mView.sendPacketError(9, "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。");
        }
    }

    @Override
    public void onStatusError(String bizErrCode, String bizErrMessage) {
        String errorMessage;
        int error_code;
        // Only "3011" gets the tradeNo-based message, which here is formatted with myAmount; any
        // other code passes the server message through with code 7.
        if (!TextUtils.isEmpty(bizErrCode) && bizErrCode.equals("3011")) {
            if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                errorMessage = error_network_send_red_packet_fail;
                error_code = 11;
            } else {
                errorMessage = String.format(error_network_hint_packet, mRedPacketInfo.myAmount);
                error_code = 9;
            }
        } else {
            errorMessage = bizErrMessage;
            error_code = 7;
        }
        mView.sendPacketError(error_code, errorMessage);
    }

    @Override
    public void updateSetting() {
        // The preference flag is set before the model is asked to update its settings.
        RPPreferenceManager.getInstance().setSHA256(true);
        mPwdPayModel.updateSettings();
    }

    @Override
    public void onGenerateTransferIdSuccess(String redPacketId) {
        // Same as onGenerateIdSuccess, but it continues with a transfer.
        mRedPacketInfo.redPacketId = redPacketId;
        mRedPacketId = redPacketId;
        mPwdPayModel.transfer(mRedPacketInfo);
    }

    @Override
    public void onGenerateTransferIdError(String bizErrCode, String bizErrMessage) {
        String error_message;
        int error_code;
        // Transfer version of the id-error rule: 11 without a tradeNo, otherwise 9 with the
        // formatted redPacketAmount.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            error_message = "网络异常，转账发送失败，请稍后重试。";
            error_code = 11;
        } else {
            error_message = String.format("网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。", mRedPacketInfo.redPacketAmount);
            error_code = 9;
        }
        mView.sendTransferError(error_code, error_message);
    }

    @Override
    public void onTransferSuccess(String transferId) {
        if (!TextUtils.isEmpty(transferId)) {
            mView.sendTransferToChat(transferId);
            mRedPacketId = null;
        }
    }

    @Override
    public void onTransferError(String bizErrCode, String bizErrMessage) {
        // Same mapping as onSendPacketError, except that "-100" is not special: every code other
        // than "1021" becomes 9 and goes directly to the view.
        if (!TextUtils.isEmpty(bizErrCode)) {
            if (bizErrCode.equals("101")) {
                sendSms();
            } else if (bizErrCode.equals("3003")) {
                mView.showPayPwdErrorDialog(5, bizErrMessage);
            } else if (bizErrCode.equals("3005")) {
                mView.showPayPwdErrorDialog(6, bizErrMessage);
            } else {

                int error_code;
                if (bizErrCode.equals("1021")) {
                    error_code = 8;
                } else {
                    error_code = 9;
                }
                mView.sendTransferError(error_code, bizErrMessage);
            }
        }
    }

    @Override
    public void sendTransferPacket(RedPacketInfo redPacketInfo) {
        this.mRedPacketInfo = redPacketInfo;
        // Shares mRedPacketId with the red packet path, so an id cached by one path is reused by
        // the other.
        if (TextUtils.isEmpty(mRedPacketId)) {
            mPwdPayModel.generateTransferId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mPwdPayModel.transfer(mRedPacketInfo);
        }
    }

    @Override
    public void onSendSmsSuccess(String billRef, String msg) {
        mView.showDeviceSmsDialog(billRef, msg);
    }

    @Override
    public void onSendSmsError(String bizErrCode, String bizErrMessage) {
        // "1025" maps to 12 and all other codes to 7; both paths report through sendPacketError,
        // including during a transfer.
        if (bizErrCode.equals("1025")) {
            mView.sendPacketError(12, bizErrMessage);
        } else {
            mView.sendPacketError(7, bizErrMessage);
        }
    }


    @Override
    public void detach(boolean destroy) {
        super.detach(destroy);
        // The model is released after the base detach.
        mPwdPayModel.release();
    }
}
