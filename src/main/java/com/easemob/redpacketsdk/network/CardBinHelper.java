/*
 * Reads a card lookup response. On the "0000" code it fills a new BankInfo with the bank name and
 * expected card-number length from data and passes it on; otherwise it forwards the server code
 * and message, or a fixed error text.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class CardBinHelper extends RPRequestHelper<BankInfo> {
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("CardBinHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					if (code.equals("0000")) {
						if (!response.isNull("data")) {
							JSONObject data = response.getJSONObject("data");
							if (data.length() > 0) {
								BankInfo info = new BankInfo();
								info.bankName = data.getString("BankName");
								// getInt accepts a number or a numeric string, so 19 and "19" both
								// give 19; any other value throws JSONException before
								// notifySuccess is called.
								info.cardNoLength = data.getInt("CardNoLen");
								notifySuccess(info);
							} else {
							    notifyError(code, "data length is 0");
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
				notifyError("Response error msg: ", "response parse error");
			}
		} else {
			notifyError("Response error msg: ", "response is null!");
		}
	}
}
