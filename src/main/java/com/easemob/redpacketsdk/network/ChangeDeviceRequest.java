/*
 * Turns a server reply into a map with BillRef under "billRef" and TelSuffix under "phoneNo". It
 * checks data before code. A missing or null data reports the server code and message, and an
 * empty data reports "data length is 0". Only a non-empty data with code "0000" succeeds. Any
 * exception, including a missing key, is caught and reported with a fixed message.
 */
package com.easemob.redpacketsdk.network;

import java.util.HashMap;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class ChangeDeviceRequest extends RPRequestHelper<HashMap<String, String>> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("SendSmsHelper", jsonObject.toString());
            try {
                // code and message are read before any check, so a reply without them, including
                // an empty object, goes straight to the catch.
                String code = jsonObject.getString("code");
                String errorMsg = jsonObject.getString("message");
                if (!jsonObject.isNull("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.length() > 0) {
                        // The code is checked only after data is known to be non-empty, so a
                        // failing code with empty data reports the length message, not the server
                        // message.
                        if (code.equals("0000")){
                            HashMap<String, String> changeDevice = new HashMap<>();
                            String billRef = data.getString("BillRef");
                            String telSuffix = data.getString("TelSuffix");
                            // 短信提醒的手机号
                            changeDevice.put("billRef", billRef);
                            // The value is the TelSuffix text exactly as received; no full number
                            // is built from it.
                            changeDevice.put("phoneNo", telSuffix);
                            notifySuccess(changeDevice);
                        } else {
                            notifyError(code, errorMsg);
                        }
                    } else {
                        notifyError(code, "data length is 0");
                    }
                } else {
                    notifyError(code, errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("exception error", "exception error");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
