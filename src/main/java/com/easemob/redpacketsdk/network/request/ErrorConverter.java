/*
 * Turns a Volley failure into a JSON object with "code" and "message" keys so every request error
 * reaches callers in one shape. Timeouts, server or auth failures, network failures and errors
 * whose message carries a JSON body are each mapped by their own branch. RPRequestHelper reads the
 * two keys from the result and passes them on.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorConverter {
    /**
     * Returns null when building the object throws JSONException, for example when a message
     * contains "{" but is not valid JSON; callers must check for null.
     */
    public static JSONObject convertToJson(VolleyError volleyError) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Timeout is checked first, so a timeout maps to "-100" before the later type checks
            // are tried.
            if (volleyError instanceof TimeoutError) {
                jsonObject.put("code", "-100");
                jsonObject.put("message", "服务器太忙或请求超时");
            } else if (isServerOrAuthError(volleyError)) {
                jsonObject = buildServerErrorJson(volleyError);
            } else if (isNetworkError(volleyError)) {
                jsonObject.put("code", "-101");
                jsonObject.put("message", "未连接到网络，请稍后重试");
            } else if (volleyError.getMessage() != null && volleyError.getMessage().contains("{")) {
                // A message holding a JSON body, such as the server body set by
                // RedPacketRequest.parseNetworkError, is used as the result as is. It then carries
                // whatever code and message keys the server sent.
                jsonObject = new JSONObject(volleyError.getMessage());
            } else {
                jsonObject.put("code", "-103");
                // A null message makes put drop the "message" key, so the result holds only the
                // code "-103".
                jsonObject.put("message", volleyError.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private static boolean isNetworkError(VolleyError volleyError) {
        return volleyError instanceof NetworkError;
    }

    private static boolean isServerOrAuthError(VolleyError volleyError) {
        return volleyError instanceof ServerError ||
                volleyError instanceof AuthFailureError;
    }

    /**
     * With a response the code is the HTTP status as an int, such as 500, which getString later
     * reads as "500". Without one it is "-102". A JSONException here is swallowed, and the object
     * built so far is returned.
     */
    private static JSONObject buildServerErrorJson(VolleyError volleyError) {
        JSONObject jsonObject = new JSONObject();
        try {
            NetworkResponse response = volleyError.networkResponse;
            if (response != null) {
                jsonObject.put("code", response.statusCode);
                jsonObject.put("message", volleyError.getMessage());
            } else {
                jsonObject.put("code", "-102");
                jsonObject.put("message", "连接服务器失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
