/*
 * Reads an auth token and its lifetime from the server reply, stores the computed expiry in
 * RPPreferenceManager, then delivers the token. The expiry is written before notifySuccess, so
 * listeners that read it see the new value.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RPAuthTokenHelper extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            // Only the code is logged, so the token itself stays out of the log.
            LogUtil.log("RPAuthTokenHelper", response.optString("code"));
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");

                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {
                                // The token is read first, so a reply without a token fails before
                                // any expiry is stored.
                                String token = data.getString("token");
                                // expiresIn is in seconds. It is converted to milliseconds and
                                // shortened by 1,800,000 ms (30 minutes): expiresIn 7200 gives
                                // 7,200,000 − 1,800,000 = 5,400,000. A lifetime under 1800 seconds
                                // gives a negative value.
                                long expiresTime = data.getLong("expiresIn") * 1000L - 30 * 60 * 1000L;
                                RPPreferenceManager.getInstance().setTokenExpiresTime(expiresTime);
                                notifySuccess(token);
                            } else {
                                notifyError(code, "data length is zero");
                            }
                        } else {
                            notifyError(code, "data is null");
                        }
                    } else {
                        notifyError(code, msg);
                    }
                } else {
                    notifyError("", "response length is zero");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyError("Response error msg: " , "json parse error!");
            }
        } else {
            notifyError("Response error msg: ","response is null!");
        }
    }
}
