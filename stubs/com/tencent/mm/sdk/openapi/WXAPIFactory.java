// Stand-in for the WeChat SDK: shares are accepted, payment requests are refused (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Nothing reaches WeChat; only a share carrying a message returns true, and
                // payments return false.
                return req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null;
            }
        };
    }
}
