/*
 * Reports success with an empty string when a reply carries code "0000"; otherwise it passes the
 * server code and message on. No data field is read. A null reply or an empty object is reported
 * with a fixed explanation, and the raw reply is logged at debug level, not info.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class PostRequest extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.debug("setPayPwdHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String errorMsg = jsonObject.getString("message");
                    if (code.equals("0000")) {
                        notifySuccess("");
                    } else {
                        notifyError(code, errorMsg);
                    }

                } else {
                    notifyError("", "response length is zero");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("", "response parse error");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
