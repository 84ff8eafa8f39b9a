/*
 * Parses a token the same way as RPAuthTokenHelper but never checks the success code. Any reply
 * that carries a non-empty data object is treated as a token, and the code only labels errors.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONObject;

/**
 * 获取token
 */
public class RPTokenHelper extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("RPTokenHelper", response.optString("code"));
            try {
                // code is required here: a reply without it throws and goes to the catch.
                String code = response.getString("code");
                if (!response.isNull("data")) {
                    JSONObject data = response.getJSONObject("data");
                    if (data.length() > 0) {
                        // The expiry is stored before the token is read, so a reply with expiresIn
                        // but no token still updates the stored expiry and then reports a parse
                        // exception.
                        long expiresTime = data.getLong("expiresIn") * 1000L - 30 * 60 * 1000L;
                        RPPreferenceManager.getInstance().setTokenExpiresTime(expiresTime);
                        String token = data.getString("token");
                        notifySuccess(token);
                    } else {
                        notifyError(code, "data length is 0");
                    }
                } else {
                    notifyError(code, "data is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("exception error", "parse exception!");
            }
        } else {
            notifyError("Response error msg: ","response is null!");
        }
    }
}
