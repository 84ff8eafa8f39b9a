/*
 * Reports a withdrawal reply as success with an empty string when the code is "0000". Any data in
 * the reply is ignored.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 红包取现
 */
public class WithdrawHelper extends RPRequestHelper<String> {

    @Override
    protected void handleResponse(JSONObject response) {
        if(response != null) {
            LogUtil.log("WithdrawHelper", response.toString());

            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    // message is read before the code is checked, so a success reply without it
                    // still fails as a parse error.
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        notifySuccess("");
                    } else {
                        notifyError(code, msg);
                    }
                } else {
                    notifyError("", "response length is zero");
                }
            } catch (Exception e) {
                // Any exception, from JSON or otherwise, becomes the same response parse error
                // with an empty code.
                e.printStackTrace();
                notifyError("", "response parse error");
            }
        } else {
            notifyError("Response error msg: ","response is null!");
        }
    }
}
