/*
 * Fetches a newly issued identifier. On the "0000" code it reads "ID" from data and passes that
 * string to notifySuccess; every other outcome, including a JSON parse failure, ends in
 * notifyError with a short description.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateIdRequest extends RPRequestHelper<String> {

	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("PacketIDHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					if (code.equals("0000")) {
						if (!response.isNull("data")) {
						    JSONObject jsonObject = response.getJSONObject("data");
						    String id = jsonObject.getString("ID");
						    notifySuccess(id);
						} else {
						    notifyError(code, "data is null");
						}
					
					}else
					{
					    notifyError(code, message);
					}
				}else
				{
				    notifyError("", "response length is 0");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyError("exception error :","json parse error!");
			}
		} else {
			 notifyError("Response error msg: ", "response is null!");
		}
	}
	
}
