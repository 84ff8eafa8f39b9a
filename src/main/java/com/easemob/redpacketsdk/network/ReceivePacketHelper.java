/*
 * Parses the reply to a red packet receive request into a map with exactly three keys, ID,
 * MyAmount and LandingPage, which UnfoldRedPacketModel forwards to its listener.
 */
package com.easemob.redpacketsdk.network;

import java.util.HashMap;
import java.util.Map;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 收红包接口
 */
public class ReceivePacketHelper extends RPRequestHelper<Map<String, String>> {

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("ReceivePacketHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // optString means a missing code becomes "" and is reported through
                    // notifyError with that empty code.
                    String code = response.optString("code");
                    String msg = response.optString("message");
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            Map<String, String> infoMap = new HashMap<String, String>();
                            JSONObject data = response.getJSONObject("data");
                            // Each value uses optString, so absent fields become empty strings and
                            // the map always holds all three keys.
                            infoMap.put("ID", data.optString("ID"));
                            infoMap.put("MyAmount", data.optString("MyAmount"));
                            infoMap.put("LandingPage", data.optString("LandingPage"));
                            notifySuccess(infoMap);
                        } else {
                            notifyError(code, "data is null");
                        }
                    } else {
                        notifyError(code, msg);
                    }
                } else {
                    // An empty body is reported with both code and message empty.
                    notifyError("", "");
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
