/*
 * Sends a Volley GET that expects a bare JSON array and passes the parsed array to the subclass's
 * onResponse, which decides what to report. Subclasses report through notifySuccess and
 * notifyError, and both do nothing when no callback was set. A Volley failure is converted to JSON
 * and sent on as a code and message.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.utils.RequestBuilder;
import com.easemob.redpacketsdk.utils.RequestUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** GET of a bare JSON array (no envelope). */
public abstract class JsonArrayCallback<T> implements Response.ErrorListener {
    private RPValueCallback<T> callback;

    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    public void sendGet(String url) {
        // The URL goes through RequestBuilder.url before use, and a null request body is passed,
        // as a GET has none.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, RequestBuilder.getInstance().url(url), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JsonArrayCallback.this.onResponse(response);
                    }
                }, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are fetched on each request rather than stored, so they reflect
                // RequestUtil's state at send time.
                return RequestUtil.getInstance().getRequestHeader();
            }
        };
        // Queued through the shared RedPacket request queue with an empty tag.
        RedPacket.getInstance().addToRequestQueue(request, "");
    }

    protected abstract void onResponse(JSONArray data);

    protected void notifySuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected void notifyError(String code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When ErrorConverter returns null, no error callback runs; otherwise optString yields an
        // empty string for a missing code or message.
        JSONObject json = ErrorConverter.convertToJson(error);
        if (json != null) {
            notifyError(json.optString("code"), json.optString("message"));
        }
    }
}
