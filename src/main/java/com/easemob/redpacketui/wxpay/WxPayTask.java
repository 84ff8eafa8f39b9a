/*
 * Builds a WeChat PayReq from the order map and hands it to the WeChat app through IWXAPI. Only a
 * refused send is reported here; this class does not handle the payment result itself.
 */
package com.easemob.redpacketui.wxpay;

import android.content.Context;

import com.easemob.redpacketsdk.RPWxPayCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信付款：按下单结果组装 PayReq 交给微信；微信拒绝请求时通过 RedPacket 登记的 RPWxPayCallback 报支付失败(-1)。
 */
public class WxPayTask {
    private final Context context;

    public WxPayTask(Context context) {
        this.context = context;
    }

    public void pay(Map<String, String> orderInfo) {
        // The API is created and registered with the order's appId, which is the same id the
        // request carries.
        IWXAPI api = WXAPIFactory.createWXAPI(context, orderInfo.get("appId"));
        api.registerApp(orderInfo.get("appId"));
        PayReq req = new PayReq();
        req.appId = orderInfo.get("appId");
        req.partnerId = orderInfo.get("partnerId");
        req.prepayId = orderInfo.get("prepayId");
        req.nonceStr = orderInfo.get("nonceStr");
        req.timeStamp = orderInfo.get("timeStamp");
        req.packageValue = orderInfo.get("packageValue");
        req.sign = orderInfo.get("sign");
        RPWxPayCallback callback = RedPacket.getInstance().getWxPayCallback();
        // sendReq returns false when the request cannot be handed over; without a registered
        // callback the refusal goes unreported.
        if (!api.sendReq(req) && callback != null) {
            callback.WxPayError(-1);
        }
    }
}
