/*
 * Interprets the reply to a request whose only result is success or failure. Code "0000" reports
 * the fixed string "OK"; any other code reports the server code and message. A null or empty reply
 * is reported as an error with fixed text, and no data field is read.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class RemoveCardHelper extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("removeCardHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0000")) {
                        notifySuccess("OK");
                    } else {
                        notifyError(code, message);
                    }
                } else {
                    notifyError("Response error msg: ", "response length is zero");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("Response error msg: ", "response parse error");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
