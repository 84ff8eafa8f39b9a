/*
 * Converts the balance query reply into a WithdrawInfo holding the balance, whether a pay password
 * is set, card binding and certification state. The envelope checks match the other helpers:
 * non-empty body, code "0000", and non-null, non-empty data. The inner fields are read with opt
 * methods, so missing ones take default values and do not fail.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 查询余额
 */
public class ChangeBalanceHelper extends RPRequestHelper<WithdrawInfo> {

    @Override
    protected void handleResponse(JSONObject response) {
        if (response != null) {
            LogUtil.log("ChangeBalanceHelper", response.toString());
            try {
                if (response.length() > 0) {
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    WithdrawInfo withdrawInfo = new WithdrawInfo();
                    if (code.equals("0000")) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.length() > 0) {
                                // IsPwd is reduced to a boolean where only the value 1 counts as
                                // set, so 0, 2 or an absent key all give false.
                                withdrawInfo.isPayPwd = data.optInt("IsPwd") == 1;
                                withdrawInfo.balance = data.optString("Balance");
                                // Unlike IsPwd, IsBindCard and CertificationStatus keep their raw
                                // integers, with 0 when absent.
                                withdrawInfo.isBindCard = data.optInt("IsBindCard");
                                withdrawInfo.certificationStatus = data.optInt("CertificationStatus");
                                withdrawInfo.CertificationMessage = data.optString("CertificationMessage");
                                notifySuccess(withdrawInfo);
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
                notifyError("", "response parse error");
            }
        } else {
            notifyError("Response error msg: ","response is null!");
        }
    }
}
