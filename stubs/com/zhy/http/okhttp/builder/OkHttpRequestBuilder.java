// Stand-in for the okhttputils library: common request builder (url, params).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        // Null becomes an empty string here; okhttputils stores the value unchanged.
        params.put(key, val == null ? "" : val);
        return (T) this;
    }

    public abstract RequestCall build();
}
