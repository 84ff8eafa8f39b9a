/*
 * Reads the ID of a created red packet from a server reply and reports it as the success value. It
 * catches only JSONException, and turns that into an error callback with a fixed parse-error
 * message. So a missing code, message, data object or ID field reaches the caller as an error, not
 * just as a log line.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPacketRequest extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("SendPacketHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0000")) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The ID is delivered as a string exactly as getString returns it,
                            // with no further checks.
                            String rpId = data.getString("ID");
                            notifySuccess(rpId);
                        } else {
                            notifyError("exception error :", "json parse error!");
                        }
                    } else {
                        notifyError(code, message);
                    }
                } else {
                    notifyError("", "data length is 0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures are reported as well as printed, so the caller still receives a
                // callback for a malformed reply.
                notifyError("exception error :", "json parse error!");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
