/*
 * Posts a withdrawal of the given amount to the given card, authorised by the pay password, and
 * passes the result to WithdrawListener while the model is attached.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.WithdrawHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 取现
 */
public class WithdrawModel extends BaseModel<WithdrawModel.WithdrawListener> {

    /**
     * All three arguments are strings passed through unchanged, so the caller must format the
     * amount. WithdrawHelper reports success with an empty string, so onWithdrawSuccess receives
     * "" and no server data.
     */
    public void withdraw(String cardId, String pwd, String amount) {
        WithdrawHelper request = new WithdrawHelper();
        request.setCallback(new WithdrawCallback());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Amount", amount);
        params.put("CardId", cardId);
        params.put("PayPwd", pwd);
        request.sendPostParams("https://rpv2.service.example/api/hongbao/payment/withdraw", params);
    }

    public class WithdrawCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String response) {
            if (!isDetached())
                listener.onWithdrawSuccess(response);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            if (!isDetached())
                listener.onWithdrawError(errorCode, errorMsg);
        }
    }

    public interface WithdrawListener {
        void onWithdrawSuccess(String response);
        void onWithdrawError(String errorCode, String errorMsg);
    }
}
