/*
 * Base class for each SDK network call. It builds a Volley request for the URL, queues it on the
 * RedPacket request queue and receives both outcomes as the listener. Successful JSON goes through
 * dispatchResponse to the subclass's handleResponse, which is expected to report back through
 * notifySuccess or notifyError. Failures are converted by ErrorConverter and reported through
 * notifyError. setCallback must be called before sending, or results are dropped.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.utils.RPLogger;
import com.easemob.redpacketsdk.utils.RequestBuilder;
import com.easemob.redpacketsdk.utils.RequestUtil;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the result type delivered to the callback on success.
 */
public abstract class RPRequestHelper<T> implements Response.ErrorListener, Response.Listener {
    /**
     * May stay null; then both notify methods do nothing.
     */
    private RPValueCallback<T> callback;

    protected JsonObjectRequest createJsonRequest(String url, String params) {
        // The request body is null to JsonObjectRequest, so getBody is overridden to send the raw
        // params string as UTF-8 (null means no body), and the SDK headers are added.
        return new JsonObjectRequest(Request.Method.POST, RequestBuilder.getInstance().url(url), null, this, this) {
            @Override
            public byte[] getBody() {
                return params == null ? null : params.getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return RequestUtil.getInstance().getRequestHeader();
            }
        };
    }

    /**
     * This variant sends the JSON object as the body but keeps Volley's default headers, unlike
     * createJsonRequest.
     */
    protected JsonObjectRequest createJsonObjectRequest(String url, JSONObject params) {
        return new JsonObjectRequest(Request.Method.POST, RequestBuilder.getInstance().url(url), params, this, this);
    }

    /**
     * Passes a null retry policy, so RedPacketRequest applies its own 30-second, no-retry default.
     */
    protected RedPacketRequest createGetRequest(String url) {
        return new RedPacketRequest(Request.Method.GET, RequestBuilder.getInstance().url(url), null, null,
                this, this);
    }

    protected RedPacketRequest createPostRequest(String url, Map<String, String> params) {
        return new RedPacketRequest(Request.Method.POST, RequestBuilder.getInstance().url(url), null, params,
                this, this);
    }


    public RPRequestHelper() {

    }

    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    protected void notifySuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    protected abstract void handleResponse(JSONObject response);

    public void sendGet(String url) {
        // Each send method queues with an empty tag, so these requests cannot be told apart by
        // tag.
        RedPacket.getInstance().addToRequestQueue(createGetRequest(url), "");
    }

    public void sendPost(String url, String params) {
        RedPacket.getInstance().addToRequestQueue(createJsonRequest(url, params), "");
    }

    public void sendPostParams(String url, Map<String, String> params) {
        RedPacket.getInstance().addToRequestQueue(createPostRequest(url, params), "");
    }

    public void sendPostJson(String url, JSONObject params) {
        RedPacket.getInstance().addToRequestQueue(createJsonObjectRequest(url, params), "");
    }

    /**
     * Public entry that hands the parsed JSON to the subclass.
     */
    public void dispatchResponse(JSONObject response) {
        handleResponse(response);
    }


    protected void notifyError(String code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null result, from an unparseable JSON-like error message, ends here with no callback
        // at all.
        JSONObject jsonObject = ErrorConverter.convertToJson(error);

        if (jsonObject != null) {
            RPLogger.log("RPRequestHelper", jsonObject.toString());
            try {
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("message");
                notifyError(code, msg);
            } catch (JSONException e) {
                e.printStackTrace();
                // Fallback when a key is missing, for example a null message that put dropped.
                // optString yields "" for the absent key, so the callback still fires.
                notifyError(jsonObject.optString("code"), jsonObject.optString("message"));
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // Every request built here delivers a JSONObject, which makes this cast hold.
        dispatchResponse((JSONObject) response);
    }
}
