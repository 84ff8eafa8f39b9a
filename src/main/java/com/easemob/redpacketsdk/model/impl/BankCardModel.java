/*
 * Handles card binding and top-up for the payment flow, plus lookups of card BIN data and
 * real-name info. Each request creates its own helper with a callback that forwards to the
 * matching BankCardView method unless isViewDetached() is true. bindBankCard and rechargeCard post
 * the holder's card number, ID number, name and phone. rechargeCard also adds Amount and CardId.
 * Both hand the server's returned string to the view as an order number. updateSettings fires a
 * GET with no callback, so its outcome never reaches the view.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.ApplyPayHelper;
import com.easemob.redpacketsdk.network.BindCardHelper;
import com.easemob.redpacketsdk.network.CardBinHelper;
import com.easemob.redpacketsdk.network.RealNameInfoRequest;
import com.easemob.redpacketsdk.network.SettingsRequest;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.utils.LogUtil;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.util.HashMap;

public class BankCardModel extends BaseModel<BankCardModel.BankCardView> {

    public void bindBankCard(BankInfo info) {
        BindCardHelper helper = new BindCardHelper();
        helper.setCallback(new BindCardCallback());
        HashMap<String, String> params = new HashMap<>();
        // A null field on info goes into the HashMap as a null value; how it is encoded is left to
        // sendPostParams.
        params.put("CardNo", info.cardNo);
        params.put("IDCard", info.IDNo);
        params.put("Realname", info.realName);
        params.put("Telephone", info.phoneNo);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/bindcard-request", params);
    }

    /**
     * amount is passed through as a string with no parsing or range check here; for example,
     * "10.00" is sent verbatim as Amount.
     */
    public void rechargeCard(BankInfo info, String amount) {
        ApplyPayHelper helper = new ApplyPayHelper();
        helper.setCallback(new ApplyCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("CardId", info.bankCardId);
        params.put("CardNo", info.cardNo);
        params.put("IDCard", info.IDNo);
        params.put("Realname", info.realName);
        params.put("Telephone", info.phoneNo);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/recharge-request", params);
    }

    /**
     * cardNo is handed to RequestBuilder to form the GET; the matching bank info comes back as a
     * BankInfo through onCardBinSuccess.
     */
    public void queryCardBin(String cardNo) {
        CardBinHelper helper = new CardBinHelper();
        helper.setCallback(new CardBinCallback());
        helper.sendGet(RequestBuilder.getInstance().buildCardBinRequest(cardNo));
    }

    /**
     * Takes no arguments; the GET has a fixed path, and the result is delivered as a BankInfo
     * through onRealNameInfoSuccess.
     */
    public void fetchRealNameInfo() {
        RealNameInfoRequest helper = new RealNameInfoRequest();
        helper.setCallback(new RealNameCallback());
        helper.sendGet("https://api.service.example/api/hongbao/realname/info");
    }

    /**
     * No callback is registered on this helper, so errors are not reported and nothing is sent to
     * the view.
     */
    public void updateSettings() {
        LogUtil.log("SetPayPwdModel", "update setting");
        SettingsRequest helper = new SettingsRequest();
        helper.sendGet("https://api.service.example/api/hongbao/settings");
    }

    /**
     * The bind and apply success methods receive the raw server string as orderNo; every error
     * method gets the helper's code and message unchanged.
     */
    public interface BankCardView {
        void onBindCardSuccess(String orderNo);

        void onBindCardError(String code, String message);

        void onApplySuccess(String orderNo);

        void onApplyError(String code, String message);

        void onCardBinSuccess(BankInfo entity);

        void onCardBinError(String code, String message);

        void onRealNameInfoSuccess(BankInfo bankInfo);

        void onRealNameInfoError(String code, String message);
    }

    private class BindCardCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onBindCardError(code, message);
            }
        }

        /**
         * data is forwarded unchanged and becomes the orderNo seen by the view.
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

    public class ApplyCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onApplyError(code, message);
            }
        }

        /**
         * The recharge reply string is passed on unparsed as the order number.
         */
        void handleApply(String data) {
            if (!isViewDetached()) {
                view.onApplySuccess(data);
            }
        }

        @Override
        public void onSuccess(String data) {
            handleApply(data);
        }
    }

    /**
     * CardBinCallback and RealNameCallback both deliver a BankInfo but to different view methods,
     * which is why they are separate classes.
     */
    private class CardBinCallback implements RPValueCallback<BankInfo> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCardBinError(code, message);
            }
        }

        void handleCardBin(BankInfo data) {
            if (!isViewDetached()) {
                view.onCardBinSuccess(data);
            }
        }

        @Override
        public void onSuccess(BankInfo data) {
            handleCardBin(data);
        }
    }

    private class RealNameCallback implements RPValueCallback<BankInfo> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onRealNameInfoError(code, message);
            }
        }

        /**
         * The BankInfo is handed over as received; no fields are checked or filled in here.
         */
        void handleRealName(BankInfo data) {
            if (!isViewDetached()) {
                view.onRealNameInfoSuccess(data);
            }
        }

        @Override
        public void onSuccess(BankInfo data) {
            handleRealName(data);
        }
    }

}
