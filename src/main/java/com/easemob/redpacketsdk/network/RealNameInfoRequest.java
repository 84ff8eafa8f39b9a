/*
 * Extracts a real name and an ID card number from a server reply into a BankInfo. The reply must
 * be non-null and non-empty, carry code "0000", and hold a non-empty data object. Each failed
 * check reports its own message along with the server code. Only realName and IDNo are set, and
 * the BankInfo's other fields keep their constructed values.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class RealNameInfoRequest extends RPRequestHelper<BankInfo> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("ReviewInfoHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0000")) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // An empty data object is an error here, while the record parsers
                            // treat it as an empty result.
                            if (data.length() > 0) {
                                BankInfo bankInfo = new BankInfo();
                                // Both keys are required; if either is missing, getString throws
                                // and no partial BankInfo is delivered.
                                bankInfo.realName = data.getString("RealName");
                                bankInfo.IDNo = data.getString("IDCard");
                                notifySuccess(bankInfo);
                            } else {
                                notifyError(code, "data length is zero");
                            }
                        } else {
                            notifyError(code, "data is null");
                        }
                    } else {
                        notifyError(code, message);
                    }
                } else {
                    notifyError("", "response length is zero");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError("", "response parse error: " + e.getMessage());
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
