/*
 * Volley request for the SDK's GET and form POST calls. It adds the SDK headers and form params,
 * parses the body as a UTF-8 JSONObject and returns results to the listener pair passed in.
 * Failures with a response body are rewritten so the body becomes the error message, and each of
 * them is written to a log file through FileUtil. These are the errors ErrorConverter later
 * parses.
 */
package com.easemob.redpacketsdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.easemob.redpacketsdk.bean.ErrorLogBean;
import com.easemob.redpacketsdk.utils.FileUtil;
import com.easemob.redpacketsdk.utils.RequestUtil;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class RedPacketRequest extends Request {
    private Response.Listener<JSONObject> successListener;
    private Response.ErrorListener errorListener;
    private Map<String, String> params;
    private String url;


    public RedPacketRequest(int method, String url, RetryPolicy retryPolicy,
                            Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        } else {
            // 30000 ms timeout, 0 retries, backoff multiplier 1: a failed attempt is not retried.
            setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        }
        this.params = params;
        this.successListener = listener;
        this.errorListener = errorListener;
        this.url = url;
        // Runs the FileUtil upload check with the current time on each construction, so every
        // request made gives it a chance to run.
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());
    }


    protected void deliverJsonResponse(JSONObject response) {
        successListener.onResponse(response);
    }

    @Override
    // 将错误返回到该方法中
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);

    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(Object result) {
        // Safe cast because parseNetworkResponse only produces JSONObject results.
        deliverJsonResponse((JSONObject) result);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestUtil.getInstance().getRequestHeader();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // a field without a value (e.g. no CardId for a new card) is left out: Volley refuses null values
        if (params != null) {
            // Removing from the values view deletes those entries from the map the caller passed
            // in, not from a copy.
            params.values().removeAll(Collections.singleton(null));
        }
        return params;
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            // The new error carries the body as its message but no networkResponse or subtype.
            // ErrorConverter therefore treats it by message: a body with "{" is parsed as JSON.
            // The body is decoded with the platform default charset.
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        // Records the URL, time, message and request id of the failure, which is then written to
        // file.
        ErrorLogBean errorBean = FileUtil.getInstance().createObject("rp.error.be", url, String.valueOf(System.currentTimeMillis()), volleyError.getMessage(), RequestUtil.getInstance().getRequestId());
        FileUtil.getInstance().writeObjectToFile(errorBean);
        return volleyError;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> success;
        try {
            // Any failure, such as a non-JSON body or a bad encoding, becomes a ParseError
            // delivered through deliverError.
            success = Response.success(
                    new JSONObject(new String(response.data, "UTF-8")),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            success = Response.error(new ParseError(e));
        }
        return success;
    }
}
