/*
 * Turns the server reply for a payment order into a two-entry map with keys order and billRef.
 * Before that it checks for a non-empty body, the success code "0000" and a non-empty data object,
 * and each failed check produces one notifyError.
 */
package com.easemob.redpacketsdk.network;

import java.util.HashMap;
import java.util.Map;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class AliPayInfoHelper extends RPRequestHelper<Map<String, String>> {

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("AliPayInfoHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // getString is used here, so a reply without code or message throws and the
                    // catch below reports it as a parse error, not as a server error.
                    String code = response.getString("code");
                    String msg = response.getString("message");

                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {
                                Map<String, String> resultMap = new HashMap<String, String>();
                                // Both keys are required. If OrderInfo or BillRef is missing,
                                // getString throws and no partial map is delivered.
                                String orderString = data.getString("OrderInfo");
                                String billRef = data.getString("BillRef");
                                resultMap.put("order", orderString);
                                resultMap.put("billRef", billRef);
                                notifySuccess(resultMap);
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
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("", "response parse error");
            }
        } else {
            notifyError("Response error msg: ","response is null!");
        }
    }
}
