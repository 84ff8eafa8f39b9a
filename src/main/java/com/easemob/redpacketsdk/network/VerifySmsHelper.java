/*
 * Turns an SMS verification reply into success or failure using only its code. "0000" yields the
 * string success, and anything else passes on the server's code and message.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class VerifySmsHelper extends RPRequestHelper<String> {
    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("VerifySmsHelper", response.toString());
            try {
                // There is no empty-body check. An empty reply has no code, so getString throws
                // and the catch reports a generic error.
                String code = response.getString("code");
                String msg = response.getString("message");
                if (code.equals("0000")) {
                    notifySuccess("success");
                } else {
                    notifyError(code, msg);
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
