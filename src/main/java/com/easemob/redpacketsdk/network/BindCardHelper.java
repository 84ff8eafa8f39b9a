/*
 * Reads a bind-card response envelope of code, message and data. On the "0000" code it passes the
 * "BillRef" string from data to notifySuccess; any other code is forwarded with the server
 * message, and a null, empty or data-less response yields a descriptive error.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class BindCardHelper extends RPRequestHelper<String> {
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("BindCardHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					// Success needs an exact "0000" match. "code" and "message" must both exist,
					// or getString throws before any branch runs.
					if (code.equals("0000")) {
						if (!response.isNull("data")) {
							JSONObject data = response.getJSONObject("data");
							if (data.length() > 0) {
							    String billRef = data.getString("BillRef");
							    notifySuccess(billRef);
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
