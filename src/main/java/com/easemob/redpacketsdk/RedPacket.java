/*
 * Holds the module's process-wide state in a lazily created singleton: the application Context,
 * one Volley RequestQueue, and the callbacks the host registers. initContext must run before
 * addToRequestQueue, because the queue's disk cache is placed under context.getCacheDir().
 * initRPToken chains two requests: a token POST and, only after it succeeds, a settings GET. The
 * getters and setters at the end just hold references for other code to read.
 */
package com.easemob.redpacketsdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.network.RPAuthTokenHelper;
import com.easemob.redpacketsdk.network.SettingsRequest;
import com.easemob.redpacketsdk.utils.LogUtil;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.io.File;

public class RedPacket {
    private static RedPacket instance;
    private Context context;
    private RequestQueue requestQueue;
    private RPADPacketCallback adPacketCallback;
    private RPGroupMemberListener groupMemberListener;
    private RPWxPayCallback wxPayCallback;

    /**
     * synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized RedPacket getInstance() {
        if (instance == null) {
            instance = new RedPacket();
        }
        return instance;
    }

    /** Called once by the host (e.g. in its Application) before any other call. */
    public void initContext(Context context) {
        // Storing the application Context means the singleton does not keep the Activity or
        // Service that was passed in; a null context throws here.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void addToRequestQueue(Request request, String tag) {
        // The queue is built and started on first use, so context must already be set; its cache
        // lives in an rp_volley directory inside the app cache.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "rp_volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        // The tag groups requests in the queue, so Volley's cancelAll(tag) can cancel them
        // together.
        request.setTag(tag);
        requestQueue.add(request);
    }

    /** Asks for a token with the host's identity, stores it, then loads the settings. */
    public void initRPToken(TokenData tokenData, final RPTokenCallback callback) {
        RPAuthTokenHelper helper = new RPAuthTokenHelper();
        helper.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // The token is saved before onTokenSuccess fires, so code run from that callback
                // finds it already stored.
                RPPreferenceManager.getInstance().setRPToken(token);
                callback.onTokenSuccess();
                SettingsRequest settingsRequest = new SettingsRequest();
                settingsRequest.setCallback(new RPValueCallback<String[]>() {
                    @Override
                    public void onSuccess(String[] value) {
                        callback.onSettingSuccess();
                    }

                    @Override
                    public void onError(String code, String message) {
                        // A settings failure is only logged. The caller has already had
                        // onTokenSuccess, and for this stage it gets neither onSettingSuccess nor
                        // onError.
                        LogUtil.log("RedPacket", "settings error " + code + " " + message);
                    }
                });
                settingsRequest.sendGet(RequestBuilder.getInstance().buildUrl("/api/hongbao/settings"));
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }
        });
        // The five TokenData fields go out as form parameters of the token POST; a failure reaches
        // the caller only through onError.
        helper.sendPostParams(RequestBuilder.getInstance().buildUrl("/api/hongbao/token"), RequestBuilder.params(
                "timestamp", tokenData.timestamp, "imToken", tokenData.imToken, "userName", tokenData.userName,
                "appId", tokenData.appId, "authMethod", tokenData.authMethod));
    }

    public RPADPacketCallback getRPADPacketCallback() {
        return adPacketCallback;
    }

    public void setRPADPacketCallback(RPADPacketCallback callback) {
        adPacketCallback = callback;
    }

    public RPGroupMemberListener getRPGroupMemberListener() {
        return groupMemberListener;
    }

    public void setRPGroupMemberListener(RPGroupMemberListener listener) {
        groupMemberListener = listener;
    }

    public RPWxPayCallback getWxPayCallback() {
        return wxPayCallback;
    }

    public void setWxPayCallback(RPWxPayCallback callback) {
        wxPayCallback = callback;
    }
}
