/*
 * Drives sending a red packet or a transfer: it asks the model for wallet data, decides which
 * payment method and dialog the view should show, then obtains a packet id and submits the
 * payment. All network work goes through one SendPacketModel, which answers on this
 * object through the RedPacketListener callbacks, so each request method below is paired with a
 * success and an error callback. getPayInfo or getTransferInfo must store the RedPacketInfo first,
 * because onPayInfoSuccess and the later id and status callbacks read mRedPacketInfo. Payment
 * choice runs onPayInfoSuccess, then getPayMode, then showBindCardDialog or showNoBindCardDialog,
 * which may end in bankCardWrapper. A generated id is cached in mRedPacketId so that a retry
 * reuses it until a send or transfer succeeds.
 */
package com.easemob.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.model.impl.SendPacketModel;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.bean.PayTypeInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.SendPacketContract;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *发送红包
 *
 */

public class SendPacketPresenter extends BasePresenter<SendPacketContract.View> implements SendPacketContract.Presenter<SendPacketContract.View>, SendPacketModel.RedPacketListener {

    /**
     * Single model for wallet, id, send, transfer, SMS and status requests; created in the
     * constructor and released in detach.
     */
    private SendPacketModel mSendPacketModel;
    /**
     * Info for the request in progress; each of getPayInfo, getTransferInfo, sendRedPacket and
     * sendTransferPacket overwrites it, and the asynchronous callbacks read it later.
     */
    private RedPacketInfo mRedPacketInfo;
    /**
     * Id from the last successful generate call, shared by the packet and transfer flows; while it
     * is non-empty, sendRedPacket and sendTransferPacket skip id generation, and it is set back to
     * null only when a send or transfer succeeds with a non-empty sign.
     */
    private String mRedPacketId;
    /**
     * Chooses whether onPayInfoSuccess checks transferRemain or singleRemain; only getTransferInfo
     * sets it, to true, and nothing in this class sets it back to false.
     */
    private boolean isTransfer;

    /**
     * Shown when id generation fails, or a status query returns 3011, and no tradeNo was recorded
     * for the info.
     */
    private String error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。";
    /**
     * Format string with one %1$s slot for the amount, used instead when a tradeNo exists; for
     * example, an amount of "10.00" fills the slot.
     */
    private String error_network_hint_money = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    /**
     * Registers itself as listener right after creating the model, so every model callback reaches
     * this presenter.
     */
    public SendPacketPresenter(){
        isTransfer = false;
        mSendPacketModel = new SendPacketModel();
        mSendPacketModel.setListener(this);
    }

    /**
     * Only stores the info and requests wallet data; the decision is made when the model calls
     * onPayInfoSuccess.
     */
    @Override
    public void getPayInfo(RedPacketInfo info){
        this.mRedPacketInfo = info;
        mSendPacketModel.getWallet();
    }

    /**
     * Generates an id first when none is cached, and onGenerateIdSuccess then stores it and calls
     * sendPacket. With an id cached from a failed earlier attempt, that same id is written into
     * info and sent straight away.
     */
    @Override
    public void sendRedPacket(RedPacketInfo info){
        this.mRedPacketInfo = info;
        if(TextUtils.isEmpty(mRedPacketId)){
            mSendPacketModel.generateId();
        }else{
            info.redPacketId = mRedPacketId;
            mSendPacketModel.sendPacket(info);
        }
    }

    /**
     * Also called internally when a send or transfer fails with code 101; the model reports back
     * through onSendSmsSuccess or onSendSmsError.
     */
    @Override
    public void sendSms() {
        mSendPacketModel.changeDeviceRequest();
    }

    @Override
    public void sendStatistics() {
        mSendPacketModel.reportLog();
    }

    /**
     * Results arrive in onStatusSuccess or onStatusError; packetErrorHandling calls this with the
     * cached id, 0 and 12.
     */
    @Override
    public void checkRedPacketStatus(String packetId, int errorCode, int type){
        mSendPacketModel.getPacketStatus(packetId, errorCode, type);
    }

    @Override
    public void onSendSmsSuccess(String bankPhone, String alertMsg) {
        mView.showDeviceSmsDialog(bankPhone, alertMsg);
    }

    /**
     * Code 1025 maps to view error type 12, and every other code maps to 7; errorCode must not be
     * null, since equals is called on it.
     */
    @Override
    public void onSendSmsError(String errorCode, String message) {
        if(errorCode.equals("1025")){
            mView.sendPacketError(12, message);
        }else{
            mView.sendPacketError(7, message);
        }
    }

    /**
     * Checks the remaining limit first, then decides between paying from change (balance) and
     * other methods. Example: not a transfer, singleRemain 500, amount 200, balance 50: the limit
     * check passes, 200 > 50 makes change unavailable, and with a bound card showBindCardDialog
     * runs. Any exception, such as a malformed redPacketAmount in Double.valueOf or a null
     * bankInfoList, is caught and reported through showPayInfoError.
     */
    @Override
    public void onPayInfoSuccess(PayInfo payInfo) {
        try{
        double packetAmount = Double.valueOf(mRedPacketInfo.redPacketAmount);
        double balance = payInfo.balance;
        boolean isBindCard = payInfo.isBindCard;
        ArrayList<PayTypeInfo> bankIfnoList = payInfo.bankInfoList;
        int bankCardCount = bankIfnoList.size();
        // Must run before a dialog is chosen, because showBindCardDialog and showNoBindCardDialog
        // read the isAliPayAvailable and isWxPayAvailable flags set here.
        getPayMode(payInfo, packetAmount);
        //检测各支付剩余额度是否足够
        if(isTransfer){
            payInfo.isTransfer = true;
            if(payInfo.transferRemain == 0){
                mView.showPayTipDialog(3, payInfo);
                return;
            }else if(payInfo.transferRemain < packetAmount){
                mView.showPayTipDialog(2, payInfo);
                return;
            }
        }else{
            if(payInfo.singleRemain == 0){
                mView.showPayTipDialog(3, payInfo);
                return;
            }else if(payInfo.singleRemain < packetAmount){
                mView.showPayTipDialog(2, payInfo);
                return;
            }
        }

        // Change covers the packet only when the balance is positive and at least the amount;
        // equal values, such as 200 against 200, count as enough.
        if(balance == 0 || packetAmount > balance){
            payInfo.isChangeAvailable = false;
            // reason stays -1 on the bound-card path, so bankCardWrapper picks the first card
            // whose limit suffices; without a card it becomes 1 for a partial balance and 0 for an
            // empty one.
            int reason = -1;
            if(isBindCard){
                showBindCardDialog(payInfo, packetAmount, bankIfnoList, bankCardCount, reason);
            }else{
                if(packetAmount > balance && balance > 0){
                    reason = 1;
                }else if(balance == 0){
                    reason = 0;
                }
                showNoBindCardDialog(payInfo, mRedPacketInfo, reason);
            }
        }else{
            // payType 0 goes with change being available throughout this class.
            payInfo.isChangeAvailable = true;
            payInfo.payType = 0;
            // With a password set and a bound card the card dialog still runs, and because
            // isChangeAvailable is now true, showBindCardDialog keeps payType 0.
            if(payInfo.hasPwd){
                if(isBindCard){
                    showBindCardDialog(payInfo, packetAmount, bankIfnoList, bankCardCount, -1);
                }else{
                    mView.showPwdDialog(mRedPacketInfo, payInfo);
                }
            }else{
                // For example, remain 100 against an amount of 200 sets the prompt flag to true.
                if(payInfo.remain < packetAmount){
                    payInfo.isShowNoPwdPrompt = true;
                }else{
                    payInfo.isShowNoPwdPrompt = false;
                }
                mView.showNoPwdDialog(mRedPacketInfo, payInfo);
            }
        }
        }catch(Exception e){
            e.printStackTrace();
            mView.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }

    @Override
    public void onPayInfoError(String errorCode, String errorMsg) {
        mView.showPayInfoError(errorCode, errorMsg);
    }

    /**
     * Without a bound card the options are AliPay (payType 3), WxPay (payType 4) or adding a card.
     * When no recent pay type is stored (-1), the order of payModeList decides and JdPay entries
     * are skipped; otherwise the stored type is reused if that channel is still available, and the
     * add-card dialog is the fallback.
     */
    private void showNoBindCardDialog(PayInfo payInfo, RedPacketInfo mRedPacketInfo, int reason) {
        if(RPPreferenceManager.getInstance().getRecentPayType() == -1){
            ArrayList<String> channelList = payInfo.payModeList;
            if(channelList != null && channelList.size() > 0){
                for(int i = 0; i < channelList.size(); i++){
                    String channel = channelList.get(i);
                    if(!channel.equals("JdPay")){
                        if(payInfo.isAliPayAvailable && channel.equals("AliPay")){
                            payInfo.payType = 3;
                            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                            break;
                        }else if(payInfo.isWxPayAvailable && channel.equals("WxPay")){
                            payInfo.payType = 4;
                            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                            break;
                        }
                    }
                }
                // Runs after the loop whether or not it broke, showing the add-card dialog when
                // neither AliPay nor WxPay is available; the loop itself shows a dialog only for a
                // listed, available channel.
                if(!payInfo.isAliPayAvailable && !payInfo.isWxPayAvailable){
                    mView.showAddCardPayDialog(mRedPacketInfo, payInfo, reason);
                }
            }else{
                // With no channel order given, AliPay is preferred over WxPay.
                if(payInfo.isAliPayAvailable){
                    payInfo.payType = 3;
                    mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                }else if(payInfo.isWxPayAvailable){
                    payInfo.payType = 4;
                    mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                }else {
                    mView.showAddCardPayDialog(mRedPacketInfo, payInfo, reason);
                }
          }
        }else if(RPPreferenceManager.getInstance().getRecentPayType() == 4 && payInfo.isWxPayAvailable){
            payInfo.payType = 4;
            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
        }else if(RPPreferenceManager.getInstance().getRecentPayType() == 3 && payInfo.isAliPayAvailable){
            payInfo.payType = 3;
            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
        }  else {
            mView.showAddCardPayDialog(mRedPacketInfo, payInfo, reason);
        }
    }

    /**
     * Change, when available, always wins as payType 0. Otherwise, with no stored recent type, the
     * first entry in payModeList that is an available AliPay or WxPay, or any JdPay, decides; with
     * a stored type, WxPay (4) or AliPay (3) is reused if available, and the card path runs as
     * payType 1 in all other cases.
     */
    private void showBindCardDialog(PayInfo payInfo, double packetAmount, ArrayList<PayTypeInfo> bankIfnoList, int bankCardCount, int reason) {
        if(RPPreferenceManager.getInstance().getRecentPayType() == -1){
            if(payInfo.isChangeAvailable){
                payInfo.payType = 0;
                bankCardWrapper(payInfo, packetAmount, bankIfnoList, bankCardCount, reason);
            }else{
                ArrayList<String> channelList = payInfo.payModeList;
                if(channelList != null && channelList.size() > 0){
                    for(int i = 0; i < channelList.size(); i++){
                        String channel = channelList.get(i);
                        if(payInfo.isAliPayAvailable && channel.equals("AliPay")){
                            payInfo.payType = 3;
                            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                            break;
                        }else if(payInfo.isWxPayAvailable && channel.equals("WxPay")){
                            payInfo.payType = 4;
                            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                            break;
                        }else if(channel.equals("JdPay")){
                            payInfo.payType = 1;
                            bankCardWrapper(payInfo, packetAmount, bankIfnoList, bankCardCount, reason);
                            break;
                        }
                    }
                }else{
                    if(payInfo.isAliPayAvailable){
                        payInfo.payType = 3;
                        mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                    }else if(payInfo.isWxPayAvailable){
                        payInfo.payType = 4;
                        mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                    }else{
                        payInfo.payType = 1;
                        bankCardWrapper(payInfo, packetAmount, bankIfnoList, bankCardCount, reason);
                    }
                }
            }
        }else if(payInfo.isChangeAvailable){
            payInfo.payType = 0;
            bankCardWrapper(payInfo, packetAmount, bankIfnoList, bankCardCount, reason);
        }else if(RPPreferenceManager.getInstance().getRecentPayType() == 4 && payInfo.isWxPayAvailable){
            payInfo.payType = 4;
            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
        }else if(RPPreferenceManager.getInstance().getRecentPayType() == 3 && payInfo.isAliPayAvailable){
            payInfo.payType = 3;
            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
        } else {
            payInfo.payType = 1;
            bankCardWrapper(payInfo, packetAmount, bankIfnoList, bankCardCount, reason);
        }

    }

    /**
     * Marks each card by whether its singleDayLimit covers the amount, records in maxJdAvailable
     * the largest limit among cards that fall short, and picks the first sufficient card as
     * default when reason is -1. Example: amount 200 and limits 100, 500 and 1000 give flags
     * false, true and true, a maxJdAvailable of at least 100, and card 1 as the default.
     */
    private void bankCardWrapper(PayInfo payInfo, double packetAmount, ArrayList<PayTypeInfo> bankIfnoList, int bankCardCount, int reason) {
        ArrayList<PayTypeInfo> bankInfolist = new ArrayList<>();
        // A starting value other than -1 is used directly as the card index, and the loop does not
        // replace it.
        int defaultSelected = reason;
        for(int i = 0; i < bankCardCount; i++){
            PayTypeInfo bankInfo = bankIfnoList.get(i);
            // Double.valueOf throws on a malformed limit; the exception reaches the catch in
            // onPayInfoSuccess, the only caller chain of this method.
            double bankLimit = Double.valueOf(bankInfo.singleDayLimit);
            if(bankLimit < packetAmount){
                if(bankLimit > payInfo.maxJdAvailable){
                    payInfo.maxJdAvailable = bankLimit;
                }
                bankInfo.jdAvailable = false;
            }else{
                bankInfo.jdAvailable = true;
                if(defaultSelected == -1){
                    defaultSelected = i;
                }
            }
            bankInfolist.add(bankInfo);
        }

        // The new list holds the same card objects in the same order, now with jdAvailable set.
        payInfo.bankInfoList = bankInfolist;

        // If no card is sufficient on a non-change payment, tip type 0 is shown; otherwise the
        // chosen card's phone, bank name, suffix and id are copied onto payInfo before the
        // password dialog.
        if(defaultSelected == -1 && payInfo.payType != 0){
           mView.showPayTipDialog(0, payInfo);
        }else if(defaultSelected >= 0 && defaultSelected < bankCardCount){
                payInfo.phoneNo = bankIfnoList.get(defaultSelected).phoneNo;
                payInfo.bankName = bankIfnoList.get(defaultSelected).bankName;
                payInfo.cardSuffix = bankIfnoList.get(defaultSelected).cardSuffix;
                payInfo.bankCardId = bankIfnoList.get(defaultSelected).bankCardId;
                mView.showPwdDialog(mRedPacketInfo, payInfo);
        }
    }

    /**
     * Flags are only written for supported channels, so an unsupported channel keeps the value it
     * arrived with. Example: amount 200 with aliPayRemain "150" marks AliPay unavailable, while
     * "200" marks it available.
     */
    private void getPayMode(PayInfo payInfo, double packetAmount) {
        if(payInfo.isAliPaySupported){
            double aliRemain = Double.valueOf(payInfo.aliPayRemain);
            if(aliRemain == 0 || aliRemain < packetAmount){
                payInfo.isAliPayAvailable = false;
            }else{
                payInfo.isAliPayAvailable = true;
            }
        }
        if(payInfo.isWxPaySupported){
            double wxRemain = Double.valueOf(payInfo.wxPayRemain);
            if(wxRemain == 0 || wxRemain < packetAmount){
                payInfo.isWxPayAvailable = false;
            }else{
                payInfo.isWxPayAvailable = true;
            }
        }
    }

    /**
     * An empty sign is ignored and the cached id is kept; a non-empty sign is passed to the chat
     * and the id is cleared, so the next send generates a fresh one.
     */
    @Override
    public void onSendPacketSuccess(String sign) {
        if(!TextUtils.isEmpty(sign)){
            mView.sendPacketToChat(sign);
            mRedPacketId = null;
        }
    }

    /**
     * 101 asks for device SMS verification, 3003 and 3005 become password-error dialogs 5 and 6,
     * and the rest go to packetErrorHandling as 8 for 1021, 10 for -100 and 9 otherwise; an empty
     * code produces no view call.
     */
    @Override
    public void onSendPacketError(String errorCode, String message) {
        if(!TextUtils.isEmpty(errorCode)){
            if(errorCode.equals("101")){
                sendSms();
            }else if(errorCode.equals("3003")){
                mView.showPayPwdErrorDialog(5, message);
            }else if(errorCode.equals("3005")){
                mView.showPayPwdErrorDialog(6, message);
            }else{
                int errorType;
                if (errorCode.equals("1021")) {
                    errorType = 8;
                } else if (errorCode.equals("-100")) {
                    errorType = 10;
                } else {
                    errorType = 9;
                }
                packetErrorHandling(errorType, message);
            }
        }
    }

    /**
     * Type 10 queries the packet status with the cached id, so the outcome is reported by
     * onStatusSuccess or onStatusError; other types are shown directly.
     */
    private void packetErrorHandling(int errorType, String message) {
        if(errorType == 10){
            checkRedPacketStatus(mRedPacketId, 0, 12);
        }else{
            mView.sendPacketError(errorType, message);
        }
    }

    /**
     * Reaching here still means the send failed, so resultMap is not read: type 11 without a
     * tradeNo and 9 with one, both with the same message.
     */
    @Override
    public void onStatusSuccess(HashMap<String, Object> resultMap) {
        if(TextUtils.isEmpty(mRedPacketInfo.tradeNo)){
            mView.sendPacketError(11, "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。");
        }else {
            mView.sendPacketError(9, "网络异常，红包发送失败。红包金额将在24小时后退回到零钱，请注意查收。");
        }
    }

    /**
     * Only code 3011 gets the network messages: an empty tradeNo gives type 11, and otherwise type
     * 9 with myAmount formatted in. Any other or empty code passes the server message through as
     * type 7.
     */
    @Override
    public void onStatusError(String errorCode, String message) {
        String messageStr;
        int reason;
        if(TextUtils.isEmpty(errorCode) || !errorCode.equals("3011")){
            messageStr = message;
            reason = 7;
        }else{
            if(TextUtils.isEmpty(mRedPacketInfo.tradeNo)){
                messageStr = error_network_send_red_packet_fail;
                reason = 11;
            }else{
                messageStr = String.format(error_network_hint_money, mRedPacketInfo.myAmount);
                reason = 9;
            }
        }
        mView.sendPacketError(reason, messageStr);
    }

    /**
     * Caches the id before sending, so a failed send that is retried through sendRedPacket reuses
     * it.
     */
    @Override
    public void onGenerateIdSuccess(String packetId) {
        mRedPacketInfo.redPacketId = packetId;
        mRedPacketId = packetId;
        mSendPacketModel.sendPacket(mRedPacketInfo);
    }

    /**
     * The server's code and message are not shown; the choice depends only on whether a tradeNo
     * exists, so a set tradeNo and an amount of "10" give type 9 with "10" in the format slot.
     */
    @Override
    public void onGenerateIdError(String errorCode, String errorMsg) {
        int reason;
        String message;
        if(TextUtils.isEmpty(mRedPacketInfo.tradeNo)){
            reason = 11;
            message = error_network_send_red_packet_fail;
        }else{
            message = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
            reason = 9;
        }
        mView.sendPacketError(reason, message);
    }

    /**
     * Releases the model once the base class has detached the view.
     */
    @Override
    public void detach(boolean retainInstance){
        super.detach(retainInstance);
        mSendPacketModel.release();
    }

    /**
     * Uses the same id caching as sendRedPacket, but through generateTransferId and transfer,
     * which are answered by the transfer callbacks.
     */
    @Override
    public void sendTransferPacket(RedPacketInfo info) {
        this.mRedPacketInfo = info;
        if(TextUtils.isEmpty(mRedPacketId)){
            mSendPacketModel.generateTransferId();
        }else{
            info.redPacketId = mRedPacketId;
            mSendPacketModel.transfer(info);
        }
    }

    @Override
    public void onGenerateTransferIdSuccess(String packetId) {
        mRedPacketInfo.redPacketId = packetId;
        mRedPacketId = packetId;
        mSendPacketModel.transfer(mRedPacketInfo);
    }

    /**
     * Mirrors onGenerateIdError with transfer wording and reports through sendTransferError.
     */
    @Override
    public void onGenerateTransferIdError(String errorCode, String errorMsg) {
        int reason;
        String message;
        if(TextUtils.isEmpty(mRedPacketInfo.tradeNo)){
            reason = 11;
            message = "网络异常，转账发送失败，请稍后重试。";
        }else{
            message = String.format("网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。", mRedPacketInfo.redPacketAmount);
            reason = 9;
        }
        mView.sendTransferError(reason, message);
    }

    /**
     * Like onSendPacketSuccess, clears the cached id only for a non-empty sign.
     */
    @Override
    public void onTransferSuccess(String sign) {
        if(!TextUtils.isEmpty(sign)){
            mView.sendTransferToChat(sign);
            mRedPacketId = null;
        }
    }

    /**
     * Uses the same code mapping as onSendPacketError, except that -100 triggers no status query
     * and falls into type 9; errors go straight to sendTransferError.
     */
    @Override
    public void onTransferError(String errorCode, String message) {
        if(!TextUtils.isEmpty(errorCode)){
            if(errorCode.equals("101")){
                sendSms();
            }else if(errorCode.equals("3003")){
                mView.showPayPwdErrorDialog(5, message);
            }else if(errorCode.equals("3005")){
                mView.showPayPwdErrorDialog(6, message);
            }else{
                int errorType;
                if (errorCode.equals("1021")) {
                    errorType = 8;
                } else {
                    errorType = 9;
                }
                mView.sendTransferError(errorType, message);
            }
        }
    }

    /**
     * Sets the transfer flag before requesting wallet data, so onPayInfoSuccess checks
     * transferRemain and marks payInfo as a transfer.
     */
    @Override
    public void getTransferInfo(RedPacketInfo info) {
        isTransfer = true;
        this.mRedPacketInfo = info;
        mSendPacketModel.getWallet();
    }
}
