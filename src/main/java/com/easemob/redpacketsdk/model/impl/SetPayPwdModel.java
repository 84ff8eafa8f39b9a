/*
 * Sends a pay-password reset and a settings refresh to the server. Only the reset reports back,
 * through a PayPwdCallback that forwards to the listener while the model is attached.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.PostRequest;
import com.easemob.redpacketsdk.network.SettingsRequest;
import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置/重置支付密码
 */
public class SetPayPwdModel extends BaseModel<SetPayPwdModel.PayPwdListener>{

    /**
     * The SMS code from bankInfo is sent as Captcha and the new password as PayPwd. Both fields
     * are read directly, so bankInfo must not be null.
     */
    public void resetPayPwd(BankInfo bankInfo) {
        PostRequest request = new PostRequest();
        request.setCallback(new PayPwdCallback());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Captcha", bankInfo.smsCode);
        params.put("PayPwd", bankInfo.payPassword);
        request.sendPostParams("https://rpv2.service.example/api/hongbao/payment/reset-paypwd", params);
    }

    /**
     * 更新参数设置
     */
    public void updateSettings() {
        LogUtil.log("SetPayPwdModel", "update setting");
        // No callback is set on this request, so its outcome is handled entirely inside
        // SettingsRequest and never reaches PayPwdListener.
        SettingsRequest settingsRequest = new SettingsRequest();
        settingsRequest.sendGet("https://rpv2.service.example/api/hongbao/settings");
    }

    /**
     * Both outcomes are dropped when isDetached() returns true.
     */
    public class PayPwdCallback implements RPValueCallback<String> {

        @Override
        public void onSuccess(String response) {
            if (!isDetached())
                listener.onPayPwdSuccess(response);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            if (!isDetached())
                listener.onPayPwdError(errorCode, errorMsg);
        }
    }

    public interface PayPwdListener {
        void onPayPwdSuccess(String response);
        void onPayPwdError(String errorCode, String errorMsg);
    }
}
