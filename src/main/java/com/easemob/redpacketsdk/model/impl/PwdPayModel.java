/*
 * Adds the card payment steps on top of the sending calls inherited from PacketModel.
 * requestRecharge posts the card and identity details with an amount and reports a bill reference
 * through onApplySuccess. verifyRecharge then posts a bill reference, an SMS code and the amount,
 * and reports through onVerifySuccess. updateSettings sends a GET with no callback, so its result
 * never reaches the listener.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.bean.PayInfo;
import com.easemob.redpacketsdk.network.ApplyPayHelper;
import com.easemob.redpacketsdk.network.SettingsRequest;
import com.easemob.redpacketsdk.network.VerifyPayHelper;
import com.easemob.redpacketsdk.utils.RequestBuilder;

/** Model of PwdPayPresenter: sending plus a card payment by SMS code. */
public class PwdPayModel extends PacketModel<PwdPayModel.PaymentListener> {

    /** Asks the bank for an SMS code to pay amount from the card (or a new card when bankCardId is empty). */
    public void requestRecharge(BankInfo info, String amount) {
        // Uses a fresh helper on each call, so a second request does not replace the callback of
        // the first.
        ApplyPayHelper helper = new ApplyPayHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String billRef) {
                if (!isViewDetached()) view.onApplySuccess(billRef);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onApplyError(code, message);
            }
        });
        // The amount is sent as the string the caller gives, with no formatting here; the card
        // fields are read from info, which must not be null.
        helper.sendPostParams(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/recharge-request"), RequestBuilder.params(
                "Amount", amount, "CardId", info.bankCardId, "CardNo", info.cardNo, "IDCard", info.IDNo,
                "Realname", info.realName, "Telephone", info.phoneNo));
    }

    /** Pays with the SMS code in payInfo.smsCode for the bill payInfo.billRef. */
    public void verifyRecharge(PayInfo payInfo, String amount) {
        VerifyPayHelper helper = new VerifyPayHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String billRef) {
                if (!isViewDetached()) view.onVerifySuccess(billRef);
            }

            @Override
            public void onError(String code, String message) {
                if (!isViewDetached()) view.onVerifyError(code, message);
            }
        });
        // Three fields are posted: payInfo.billRef as BillRef, payInfo.smsCode as Captcha, and the
        // amount; payInfo.billRef needs to be set before this call.
        helper.sendPostParams(RequestBuilder.getInstance().buildUrl("/api/hongbao/payment/recharge-verify"), RequestBuilder.params(
                "BillRef", payInfo.billRef, "Captcha", payInfo.smsCode, "Amount", amount));
    }

    public void updateSettings() {
        // No callback is set on this request, so the caller gets no success or error report.
        new SettingsRequest().sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/settings"));
    }

    public interface PaymentListener extends PacketModel.PacketListener {
        void onApplySuccess(String billRef);

        void onApplyError(String code, String message);

        void onVerifySuccess(String billRef);

        void onVerifyError(String code, String message);
    }
}
