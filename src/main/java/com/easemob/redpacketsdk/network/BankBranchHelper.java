/*
 * Turns a JSON array of branch records into a list of BankInfo entries and hands it to the
 * JsonArrayCallback success path, or reports an error when the array is null, empty or malformed.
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

public class BankBranchHelper extends JsonArrayCallback<ArrayList<BankInfo>> {
	@Override
	protected void onResponse(JSONArray data) {
		// A null or empty array gets the same user-facing message as the inner size check, so
		// callers see one error for both cases.
		if (data != null && data.length() > 0) {
		    LogUtil.log("BankBranchHelper", data.toString());
			ArrayList<BankInfo> branchInfos = new ArrayList<BankInfo>();
			try {
				int size = data.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						BankInfo info = new BankInfo();
						JSONObject listObject = data.getJSONObject(i);
						// An entry whose "sbname" is empty is still added, with no branch fields
						// assigned, so list positions always match the array; a missing "sbname"
						// or "sbno" key throws JSONException and fails the whole list.
						if (!TextUtils.isEmpty(listObject.getString("sbname")))
						    {
						        info.branchName = listObject.getString("sbname");
						        info.branchCode = listObject.getString("sbno");
						    }
						branchInfos.add(info);
					}
			        notifySuccess(branchInfos);
				} else {
				    notifyError("error", "没有查询到该城市的营业网点，建议您选择上一级城市分行营业部。"); // 告诉用户没查询到
				}
			} catch (JSONException e) {
				e.printStackTrace();
				notifyError("exception error", "json parse error");
			}
		} else {
		    notifyError("error", "没有查询到该城市的营业网点，建议您选择上一级城市分行营业部。");
		}
	}
}
