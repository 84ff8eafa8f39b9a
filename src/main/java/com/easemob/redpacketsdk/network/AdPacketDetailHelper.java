/*
 * Parses the server reply for an advertising red packet into a RedPacketInfo. Success needs a
 * non-null body with at least one key, code "0000", and non-null data and data.Info objects. Any
 * failed check ends in one notifyError with a fixed message, while a non-success code passes the
 * server's own code and message through. Fields of Info are copied with optString and optInt, so
 * absent keys become empty strings or 0 and do not fail the parse.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class AdPacketDetailHelper extends RPRequestHelper<RedPacketInfo> {
    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("ADPacketDetailHelper", response.toString());
            try {
                if (response.length() > 0) {
                    // optString means a missing code yields "", which falls into the error branch
                    // with an empty code and does not throw.
                    String code = response.optString("code");
                    String msg = response.optString("message");
                    // Created before the code check, but only delivered when every nested object
                    // is present.
                    RedPacketInfo redPacketInfo = new RedPacketInfo();
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (!data.isNull("Info")) {
                                JSONObject info = data.getJSONObject("Info");
                                redPacketInfo.totalMoney = info.optString("Amount");
                                redPacketInfo.bannerURL1st = info.optString("BannerURL1X");
                                redPacketInfo.bannerURL2nd = info.optString("BannerURL2X");
                                redPacketInfo.bannerURL3rd = info.optString("BannerURL3X");
                                redPacketInfo.redPacketId = info.optString("ID");
                                redPacketInfo.landingPage = info.optString("LandingPage");
                                redPacketInfo.logoURL = info.optString("LogoURL");
                                redPacketInfo.myAmount = info.optString("MyAmount");
                                redPacketInfo.ownerName = info.optString("OwnerName");
                                redPacketInfo.moneyMessage = info.optString("Message");
                                redPacketInfo.adBgColor = info.optString("BackgroundColor");
                                // Status is the only numeric field. optInt returns 0 when the key
                                // is absent or not a number.
                                redPacketInfo.status = info.optInt("Status");
                                redPacketInfo.timeLength = info.optString("TimeLength");
                                redPacketInfo.shareMsg = info.optString("ShareMessage");
                                redPacketInfo.shareUrl = info.optString("ShareUrl");
                                redPacketInfo.campaignCode = info.optString("CampaignCode");
                                notifySuccess(redPacketInfo);
                            } else {
                                notifyError("Response error msg: ", "Info is null!");
                            }
                        } else {
                            notifyError("Response error msg: ", "data is null!");
                        }
                    } else {
                        notifyError(code, msg);
                    }
                } else {
                    notifyError("Response error msg: ", "response length is zero");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("Response error msg: ", "response is Exception!");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
