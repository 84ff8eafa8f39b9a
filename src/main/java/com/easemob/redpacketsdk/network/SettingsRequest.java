/*
 * Reads the server's settings reply and stores each value through RPPreferenceManager, then
 * reports success with an empty array. The values reach the rest of the program only through that
 * preference store. Greetings, and ConstGreetings when present, are stored as JSON array text
 * before the other fields are read. So if a later required key is missing, those two are already
 * updated and the remaining settings keep their old values.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsRequest extends RPRequestHelper<String[]> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("RPSettingHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0000")) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Greetings is required: getJSONArray throws if it is absent or not an
                            // array, which ends in the parse-error callback.
                            JSONArray greetings = data.getJSONArray("Greetings");        // 祝福语
                            RPPreferenceManager.getInstance().setGreetings(greetings.toString());
                            // ConstGreetings is optional; when it is absent, the stored random
                            // greeting is left untouched.
                            if (data.has("ConstGreetings")) {
                                JSONArray constGreetings = data.getJSONArray("ConstGreetings");        // 随机祝福语
                                RPPreferenceManager.getInstance().setRandomGreeting(constGreetings.toString());
                            }
                            // Only the "1x" entry of each image object is used, and both image
                            // objects and their "1x" keys are required.
                            String openUrl = data.getJSONObject("HbImageOpen").getString("1x");        // 打开红包的图
                            String bgUrl = data.getJSONObject("HbImageView").getString("1x");        // 红包背景图
                            String singleQuota = data.getString("SingleHbQuota");        // 发包限额
                            String minMoney = data.getString("MinMoney");

                            String ownerName = data.getString("OwnerName");
                            // The flag is true only for the integer 1; 0 or any other number gives
                            // false, and a missing key throws.
                            boolean isSHA256 = data.getInt("IsSetPasswordSha256") == 1;
                            // These optional values use optString and optInt, so a missing key
                            // stores an empty string, or 0 for MaxCountForGroup, instead of
                            // failing.
                            String minWithdrawMoney = data.optString("WithdrawMinMoney");
                            String maxWithdrawMoney = data.optString("WithdrawMaxMoney");
                            String minTransferMoney = data.optString("TransMinMoney");
                            String maxTransferMoney = data.optString("TransMaxMoney");
                            String singleJDRechargeMax = data.optString("JdSingleRechargeMax");
                            String insuranceDes = data.optString("InsuranceDes");
                            int maxCountForGroup = data.optInt("MaxCountForGroup");

                            // The writes start only after every required key has parsed, so these
                            // settings are stored together or not at all.
                            RPPreferenceManager.getInstance().setOpenUrl(openUrl);
                            RPPreferenceManager.getInstance().setBgUrl(bgUrl);
                            RPPreferenceManager.getInstance().setLimit(singleQuota);
                            RPPreferenceManager.getInstance().setSHA256(isSHA256);
                            RPPreferenceManager.getInstance().setOwnerName(ownerName);
                            RPPreferenceManager.getInstance().setMinLimit(minMoney);
                            // The current time in milliseconds is stored with the values, as the
                            // moment these settings were fetched.
                            RPPreferenceManager.getInstance().setSettingExpiresTime(System.currentTimeMillis());
                            RPPreferenceManager.getInstance().setMinWithdrawMoney(minWithdrawMoney);
                            RPPreferenceManager.getInstance().setMaxWithdrawMoney(maxWithdrawMoney);
                            RPPreferenceManager.getInstance().setJDMaxChargeMoney(singleJDRechargeMax);
                            RPPreferenceManager.getInstance().setMaxPacketCount(maxCountForGroup);
                            RPPreferenceManager.getInstance().setMinTransferMoney(minTransferMoney);
                            RPPreferenceManager.getInstance().setMaxTransferMoney(maxTransferMoney);
                            RPPreferenceManager.getInstance().setInsuranceDes(insuranceDes);
                            // The empty array carries no data; success only signals that the store
                            // has been written.
                            notifySuccess(new String[]{});
                        } else {
                            notifyError(code, "data is null!");
                        }
                    } else {
                        notifyError(code, message);
                    }
                } else {
                    notifyError("", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Only JSONException is caught here; other runtime exceptions leave the method.
                notifyError("Response error msg: ", "json parse error");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }

}
