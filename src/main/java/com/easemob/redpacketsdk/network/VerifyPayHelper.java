/*
 * Returns the BillRef of a payment verification reply as the success value. An empty body, a code
 * other than "0000" or null data each give one notifyError.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPayHelper extends RPRequestHelper<String> {
    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("VerifyPayHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // code and message are both required. If either is missing, getString throws
                    // JSONException and the catch reports it.
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // An empty data object also ends here: getString throws and the caller
                            // gets the json parse error, not a data error.
                            String billRef = data.getString("BillRef");
                            notifySuccess(billRef);
                        } else {
                            notifyError(code, "data is null");
                        }
                    } else {
                        notifyError(code, msg);
                    }
                } else {
                    notifyError("", "response length is 0");
                }
            } catch (JSONException e) {
                // Other exception types are not caught by this block.
                e.printStackTrace();
                notifyError("exception error :", "json parse error!");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
