/*
 * Binds a bank card in two steps using an SMS code. bindCard posts the holder's card number, ID
 * number, name and phone. verifyBindCard posts the same four fields plus BillRef and the Captcha
 * the user entered, so the entity must already carry billRef and smsCode before that call. Each
 * request reports through its own callback to the PhoneCaptchaListener, and results are dropped
 * while isViewDetached() is true. updateSettings sends a GET with no callback.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.BindCardHelper;
import com.easemob.redpacketsdk.network.BindVerifyHelper;
import com.easemob.redpacketsdk.network.SettingsRequest;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.HashMap;

public class PhoneCaptchaModel extends BaseModel<PhoneCaptchaModel.PhoneCaptchaListener> {

    public void bindCard(BankInfo entity) {
        BindCardHelper helper = new BindCardHelper();
        helper.setCallback(new BindCardRequestCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("CardNo", entity.cardNo);
        params.put("IDCard", entity.IDNo);
        params.put("Realname", entity.realName);
        params.put("Telephone", entity.phoneNo);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/bindcard-request", params);
    }

    /**
     * Sends the same four identity fields as bindCard, adding BillRef and Captcha; a missing value
     * goes into the map as null.
     */
    public void verifyBindCard(BankInfo entity) {
        BindVerifyHelper helper = new BindVerifyHelper();
        helper.setCallback(new CardVerifyCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("CardNo", entity.cardNo);
        params.put("IDCard", entity.IDNo);
        params.put("Realname", entity.realName);
        params.put("Telephone", entity.phoneNo);
        params.put("BillRef", entity.billRef);
        params.put("Captcha", entity.smsCode);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/bindcard-verify", params);
    }

    /**
     * No callback is set, so the outcome of this GET is never reported to the listener.
     */
    public void updateSettings() {
        LogUtil.log("PhoneCaptchaModel", "update setting");
        SettingsRequest helper = new SettingsRequest();
        helper.sendGet("https://api.service.example/api/hongbao/settings");
    }


    public interface PhoneCaptchaListener {
        void onBindCardSuccess(String orderNo);

        void onBindCardError(String code, String message);

        void onCardVerifySuccess(String orderNo);

        void onCardVerifyError(String code, String message);
    }

    private class BindCardRequestCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onBindCardError(code, message);
            }
        }

        /**
         * The reply string is passed on as orderNo without parsing.
         */
        void handleBindCard(String data) {
            if (!isViewDetached()) {
                view.onBindCardSuccess(data);
            }
        }

        @Override
        public void onSuccess(String data) {
            handleBindCard(data);
        }
    }

    private class CardVerifyCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCardVerifyError(code, message);
            }
        }

        /**
         * As with binding, the raw reply goes to onCardVerifySuccess as orderNo.
         */
        void handleCardVerify(String data) {
            if (!isViewDetached()) {
                view.onCardVerifySuccess(data);
            }
        }

        @Override
        public void onSuccess(String data) {
            handleCardVerify(data);
        }
    }

}
