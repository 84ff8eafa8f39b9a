/*
 * Handles the verification response in the same code, message and data envelope. It delivers the
 * "Captcha" string from a non-empty data object on the "0000" code and forwards the server's code
 * and message on any other code.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class BindVerifyHelper extends RPRequestHelper<String> {

	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("BindVerifyHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					if (code.equals("0000")) {
						// isNull is true both for a missing key and for an explicit JSON null, so
						// either case reports "data is null" with the server code.
						if (!response.isNull("data")) {
							JSONObject data = response.getJSONObject("data");
							if (data.length() > 0) {
							    String captcha = data.getString("Captcha");
							    notifySuccess(captcha);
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
				    notifyError("Response error msg: ", "response length is zero");
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyError("Response error msg: ", e.getMessage());
			}
		} else {
			notifyError("Response error msg: ", "response is null!");
		}
	}
}
