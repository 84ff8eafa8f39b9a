/*
 * Maps the bound-card query to a WithdrawInfo. A non-empty data object means a card is bound, and
 * its fields are copied in; an empty data object still succeeds, with isBindCard set to 0. A
 * missing data field or a code other than "0000" goes to notifyError.
 */
package com.easemob.redpacketsdk.network;

import android.text.TextUtils;

import com.easemob.redpacketsdk.bean.WithdrawInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class CardInfoHelper extends RPRequestHelper<WithdrawInfo> {
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("CardInfoHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					if (code.equals("0000")) {
						if (!response.isNull("data")) {
							JSONObject data = response.getJSONObject("data");
							WithdrawInfo info = new WithdrawInfo();
							if (data.length() > 0) {
								info.isBindCard = 1;
								// optString returns an empty string for an absent key, so a
								// partial card record still succeeds with blank fields instead of
								// throwing.
								info.bankCardId = data.optString("CardId");
								// Only the exact string "1" counts as a set payment password; "0",
								// an absent key or any other value gives false.
								info.isPayPwd = data.optString("PayPwd").equals("1");
								info.cardNo = data.optString("CardNo");
								info.bankNo = data.optString("BankNo");
								info.bankName = data.optString("BankName");
								info.province = data.optString("Province");
								info.city = data.optString("City");
								info.branchName = data.optString("BankBranchName");
								info.branchCode = data.optString("BankBranchCode");
								// A card counts as complete only when a branch code is present; an
								// empty or absent "BankBranchCode" marks it incomplete.
								if (TextUtils.isEmpty(info.branchCode))
								{
								    info.isCompleteCard = false;
								}
								else
								{
								    info.isCompleteCard = true;
								}
								notifySuccess(info);
							} else {
							    // An empty data object is the not-bound case. It is delivered as a
							    // success, not an error, so callers branch on isBindCard.
							    info.isBindCard = 0;
							    notifySuccess(info);
							}
						} else {
						    notifyError(code, "data is null");
						}
					} else {
					    notifyError(code, message);
					}
				} else {
				    notifyError("Response error msg: ", "response length is zero");
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyError("Response error msg: ", String.valueOf(e.getMessage()));
			}
		} else {
			notifyError("Response error msg: ", "response is null!");
		}
	}
}
