/*
 * Parses a transfer reply into its DateTime string. Unlike the other helpers, a successful reply
 * without data still counts as success.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferPacketHelper extends RPRequestHelper<String> {
    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("TransferPacketHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");

                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // A missing DateTime falls back to "0", the same value sent when data
                            // is null, so callers get "0" whenever no time is available.
                            String dateTime = data.optString("DateTime", "0");
                            notifySuccess(dateTime);
                        } else {
                            notifySuccess("0");
                        }
                    } else {
                        notifyError(code, msg);
                    }
                } else {
                    // This branch runs when the whole body is empty, not when the data object is
                    // empty.
                    notifyError("", "data length is 0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyError("exception error :", "json parse error!");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
