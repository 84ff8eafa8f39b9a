/*
 * Checks the result of a card-completion request and reports only pass or fail. The "0000" code
 * calls notifySuccess with an empty string, and any other code passes the server code and message
 * to notifyError.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

public class CompleteCardHelper extends RPRequestHelper<String> {
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("CompleteCardHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					if (code.equals("0000")) {
					    // No data is read on success; the callback firing is itself the result.
					    notifySuccess("");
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
