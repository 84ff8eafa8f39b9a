/*
 * Parses a JSON array of city records into BankInfo entries that carry a display city name and a
 * city number, then reports success with the full list, or an error for null, empty or unparsable
 * input.
 */
package com.easemob.redpacketsdk.network;

import android.text.TextUtils;

import com.easemob.redpacketsdk.bean.BankInfo;
import com.easemob.redpacketsdk.network.request.JsonArrayCallback;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCityHelper extends JsonArrayCallback<ArrayList<BankInfo>> {
	@Override
	protected void onResponse(JSONArray data) {
		if (data != null && data.length() > 0) {
		    LogUtil.log("BankCity", data.toString());
			ArrayList<BankInfo> cityInfos = new ArrayList<BankInfo>();
			int size;
			try {
				size = data.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						BankInfo info = new BankInfo();
						JSONObject listObject = data.getJSONObject(i);
						// Each non-empty "cname" gets the 市 suffix, so a value X becomes "X市".
						// "cname" and "cno" are checked independently, and if either key is
						// missing a JSONException aborts the whole list.
						if (!TextUtils.isEmpty(listObject.getString("cname")))
						{
						    info.city = listObject.getString("cname") + "市";
						}
						if (!TextUtils.isEmpty(listObject.getString("cno")))
						{
						    info.cityNo = listObject.getString("cno");
						}
						cityInfos.add(info);
					}
					notifySuccess(cityInfos);
				} else {
				    notifyError("error", "city list length is zero");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyError("exception error", "json parse error");
			}
		} else {
		    notifyError("Response error msg: ", "response is null!");
		}
	}
}
