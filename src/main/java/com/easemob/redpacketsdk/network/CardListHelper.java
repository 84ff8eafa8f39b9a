/*
 * Lists the user's bound cards from the "Cards" array inside data. It builds one BankInfo per card
 * with its id, suffix, bank name, daily and per-item quotas and color, and delivers the list on
 * the "0000" code. Other codes, a null data object and parse failures go to notifyError.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListHelper extends RPRequestHelper<ArrayList<BankInfo>>{
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("CardListHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");

					if (code.equals("0000")) {
						if (!response.isNull("data")) {
							ArrayList<BankInfo> infos = new ArrayList<BankInfo>();
							JSONObject data = response.getJSONObject("data");
							// When "Cards" is missing or null, the success callback receives null
							// rather than an empty list. Callers must therefore treat both null
							// and an empty list as "no cards".
							if (!data.isNull("Cards")) {
							    // Every card field is read with getString, so one card missing any
							    // key throws JSONException and the whole list is replaced by the
							    // parse error.
							    JSONArray array = data.getJSONArray("Cards");
							    for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								BankInfo info = new BankInfo();
								info.bankCardId = json.getString("CardId");
								info.cardSuffix = json.getString("Suffix");
								info.bankName = json.getString("BankName");
								info.quotaSingleDay = json.getString("QuotaSingleDay");
								info.quotaSingleItem = json.getString("QuotaSingleItem");
								info.color = json.getString("Color");
								infos.add(info);
							    }
								notifySuccess(infos);
							} else {
							    notifySuccess(null);
							}
						} else {
						    notifyError(code, "data is null!");
						}
					} else {
					    notifyError(code, message);
					}
				} else {
				    // An empty response object is reported with an empty code and an empty
				    // message.
				    notifyError("", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			    notifyError("Response error msg: ", "json parse error");
			}
		} else {
			notifyError("Response error msg: ", "response is null!");
		}
	}
}
