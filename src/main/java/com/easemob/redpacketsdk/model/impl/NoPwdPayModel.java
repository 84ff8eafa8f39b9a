/*
 * Creates payment orders for a top-up amount through two providers and reports the order data to a
 * NoPwdPayListener. createAliPayOrder and createWxPayOrder differ only in helper, endpoint and
 * callback. Both post a single Amount field and deliver the returned key-value map unchanged,
 * leaving the listener to start the payment. Results are dropped while isViewDetached() is true.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.AliPayInfoHelper;
import com.easemob.redpacketsdk.network.RPWxPayInfoHelper;

import java.util.HashMap;
import java.util.Map;

public class NoPwdPayModel extends BaseModel<NoPwdPayModel.NoPwdPayListener> {

    /**
     * amount is sent as given, with no format or range check here; for example, "0" or "" still
     * goes out as Amount.
     */
    public void createAliPayOrder(String amount) {
        AliPayInfoHelper helper = new AliPayInfoHelper();
        helper.setCallback(new AliPayCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/alipay/order", params);
    }

    public void createWxPayOrder(String amount) {
        RPWxPayInfoHelper helper = new RPWxPayInfoHelper();
        helper.setCallback(new WxPayCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/wechat/order", params);
    }

    /**
     * Kept separate from WxPayCallback so each provider's result reaches its own listener method;
     * the map is not inspected here.
     */
    public class AliPayCallback implements RPValueCallback<Map<String, String>> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onAliPayOrderError(code, message);
            }
        }

        void handleAliOrder(Map<String, String> data) {
            if (!isViewDetached()) {
                view.onAliPayOrderSuccess(data);
            }
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            handleAliOrder(data);
        }
    }

    public class WxPayCallback implements RPValueCallback<Map<String, String>> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onWxPayOrderError(code, message);
            }
        }

        /**
         * The order map is forwarded untouched; any keys the payment step needs must be read by
         * the listener.
         */
        void handleWxOrder(Map<String, String> data) {
            if (!isViewDetached()) {
                view.onWxPayOrderSuccess(data);
            }
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            handleWxOrder(data);
        }
    }

    public interface NoPwdPayListener {
        void onAliPayOrderSuccess(Map<String, String> result);

        void onAliPayOrderError(String code, String message);

        void onWxPayOrderSuccess(Map<String, String> result);

        void onWxPayOrderError(String code, String message);
    }

}
