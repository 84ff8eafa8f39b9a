/*
 * Builds the province list from a JSON array, adding a display suffix to each name and keeping the
 * province number, then passes the list to notifySuccess. Null, empty or malformed arrays go to
 * notifyError instead.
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

public class BankProvinceHelper extends JsonArrayCallback<ArrayList<BankInfo>> {
	@Override
	protected void onResponse(JSONArray data) {
		if (data != null && data.length() > 0) {
		    LogUtil.log("BankProvince", data.toString());
			ArrayList<BankInfo> provinceInfos = new ArrayList<BankInfo>();
			int size;
			try {
				size = data.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						BankInfo info = new BankInfo();
						JSONObject listObject = data.getJSONObject(i);
						if (!TextUtils.isEmpty(listObject.getString("pname")))
						{
						    String provinceName = listObject.getString("pname");
						    // Only the four names listed here take the 市 suffix. Every other
						    // non-empty name takes 省, so any "pname" outside this set always ends
						    // in 省.
						    if (provinceName.equals("北京") ||provinceName.equals("天津") || provinceName.equals("上海") ||provinceName.equals("重庆"))
						    {
						        info.province = provinceName + "市";
						    }
						    else {
						        info.province = provinceName + "省";
						    }
						}
						// "pno" is read whether or not "pname" was empty, so an entry can carry a
						// number but no name; a missing key throws JSONException and the list is
						// not delivered.
						if (!TextUtils.isEmpty(listObject.getString("pno")))
						{
						    info.provinceNo = listObject.getString("pno");
						}
						provinceInfos.add(info);
					}

					notifySuccess(provinceInfos);
				} else {
				    notifyError("error", "province list length is zero");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyError("exception error", "json parse error ");
			}
		} else {
		    notifyError("Response error msg: ", "response is null!");
		}
	}
}
