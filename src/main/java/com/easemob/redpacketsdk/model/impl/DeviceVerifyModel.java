/*
 * Runs a two-step device change check by SMS. requestDeviceChange posts with no parameters. On
 * success, it passes the billRef from the response to onApplySmsCodeSuccess. verifyDeviceCode then
 * posts the code the user entered together with that billRef. The listener must keep the billRef
 * it receives and pass it back, since the verify step sends it as BillRef.
 */
package com.easemob.redpacketsdk.model.impl;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.VerifySmsHelper;
import com.easemob.redpacketsdk.network.ChangeDeviceRequest;

import java.util.HashMap;
import java.util.Map;

public class DeviceVerifyModel extends BaseModel<DeviceVerifyModel.DeviceVerifyListener> {

    /**
     * billRef should be the value delivered earlier to onApplySmsCodeSuccess; smsCode is sent as
     * Captcha without any format check here.
     */
    public void verifyDeviceCode(String smsCode, String billRef) {
        VerifySmsHelper helper = new VerifySmsHelper();
        helper.setCallback(new VerifySmsCallback());
        Map<String, String> params = new HashMap<>();
        params.put("Captcha", smsCode);
        params.put("BillRef", billRef);
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/change-device-verify", params);
    }

    public void requestDeviceChange() {
        ChangeDeviceRequest helper = new ChangeDeviceRequest();
        helper.setCallback(new ApplySmsCallback());
        // A null parameter map is passed, so what goes in the request body depends on how
        // sendPostParams treats null.
        helper.sendPostParams("https://api.service.example/api/hongbao/payment/change-device-request", null);
    }

    public class ApplySmsCallback implements RPValueCallback<HashMap<String, String>> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onApplySmsCodeError(code, message);
            }
        }

        void handleApplySms(HashMap<String, String> data) {
            if (!isViewDetached()) {
                // If the response has no billRef key, get returns null, and null is passed on to
                // the listener.
                String billRef = data.get("billRef");
                view.onApplySmsCodeSuccess(billRef);
            }
        }

        @Override
        public void onSuccess(HashMap<String, String> data) {
            handleApplySms(data);
        }
    }

    public class VerifySmsCallback implements RPValueCallback<String> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onVerifySmsCodeError(code, message);
            }
        }

        /**
         * The response string is discarded; success carries no data to the listener.
         */
        void handleVerify(String data) {
            if (!isViewDetached()) {
                view.onVerifySmsCodeSuccess();
            }
        }

        @Override
        public void onSuccess(String data) {
            handleVerify(data);
        }
    }

    public interface DeviceVerifyListener {
        void onApplySmsCodeSuccess(String billRef);

        void onApplySmsCodeError(String code, String message);

        void onVerifySmsCodeSuccess();

        void onVerifySmsCodeError(String code, String message);
    }
}
