/*
 * Checks a server reply and reports success with an empty string when the code is "0000" and a
 * non-null data field is present. Only the presence of data is checked, never its content. With
 * code "0000", a missing or JSON-null data is still an error, and any other code passes the server
 * code and message to notifyError.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class MultipartPostRequest extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("ReviewHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0000")) {
                        if (!jsonObject.isNull("data")) {
                            notifySuccess("");
                        } else {
                            notifyError(code, "data is null");
                        }
                    } else {
                        notifyError(code, message);
                    }
                } else {
                    notifyError("", "response length is zero");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("", "response parse error: " + e.getMessage());
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }

    }
}
