/*
 * Turns the server's payment order reply into a flat map whose keys are camel-cased forms of the
 * order fields, plus billRef. The reply must be non-empty, carry code "0000", and contain a
 * non-empty data object whose OrderInfo is itself a non-empty object. Each failed check produces
 * one notifyError, and on a parse failure the exception's message is appended.
 */
package com.easemob.redpacketsdk.network;

import java.util.HashMap;
import java.util.Map;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 微信支付
 */
public class RPWxPayInfoHelper extends RPRequestHelper<Map<String, String>> {

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("RPWxPayInfoHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");

                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {
                                // getJSONObject is strict: a missing OrderInfo, or one sent as a
                                // string and not an object, throws and ends in the catch with the
                                // exception message.
                                JSONObject order_info = data.getJSONObject("OrderInfo");
                                // BillRef uses optString, so if it is absent billRef is empty and
                                // no error is raised, unlike OrderInfo.
                                String billRef = data.optString("BillRef");
                                Map<String, String> wxOrder = new HashMap<String, String>();
                                if (order_info.length() > 0) {
                                    String appid =order_info.optString("appid");
                                    String partnerid = order_info.optString("partnerid");
                                    String prepayid = order_info.optString("prepayid");
                                    String noncestr = order_info.optString("noncestr");
                                    // timestamp is read as a string whether the server sends a
                                    // number or text, which keeps every map value a String.
                                    String timestamp = order_info.optString("timestamp");
                                    String packageValue = order_info.optString("package");
                                    String sign = order_info.optString("sign");
                                    // Keys are renamed from the server's lower-case names, for
                                    // example partnerid becomes partnerId and package becomes
                                    // packageValue. Code that reads this map must use the new
                                    // names.
                                    wxOrder.put("appId", appid);
                                    wxOrder.put("partnerId", partnerid);
                                    wxOrder.put("prepayId", prepayid);
                                    wxOrder.put("nonceStr", noncestr);
                                    wxOrder.put("timeStamp", timestamp);
                                    wxOrder.put("packageValue", packageValue);
                                    wxOrder.put("sign", sign);
                                    wxOrder.put("billRef", billRef);
                                    notifySuccess(wxOrder);
                                } else {
                                    notifyError(code, "order_info length is zero");
                                }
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
                // Appending e.getMessage() tells the caller which JSON key or type failed.
                notifyError("", "response parse error: " + e.getMessage());
            }
        } else {
            notifyError("Response error msg: ","response is null!");
        }
    }
}
