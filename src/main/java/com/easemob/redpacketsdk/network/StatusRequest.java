/*
 * Parses a red-packet detail response into a map with three fixed keys. "head" holds a
 * RedPacketInfo for the packet, "page" holds a PageInfo with the offset and length of the
 * recipient page, and "list" holds the recipients as RedPacketInfo items. The head is filled from
 * "Status", then from the optional "Info" and its optional "Statistics"; the list comes from the
 * optional "RecipientsGroup". itemType tells head and rows apart: 0 for the packet, 1 for each
 * recipient.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusRequest extends RPRequestHelper<HashMap<String, Object>>{
	@Override
	protected void handleResponse(JSONObject response) {
		if (response != null) {
		    LogUtil.log("PacketDetailHelper", response.toString());
			try {
				if (response.length() > 0) {
					String code = response.getString("code");
					String message = response.getString("message");
					// These objects are created before the code check, so every successful map
					// holds all three keys even when the optional sections are absent. For
					// example, a response with only "Status" yields a head with just status set, a
					// default PageInfo and an empty list.
					RedPacketInfo redPacketInfo = new RedPacketInfo();
					PageInfo pageInfo = new PageInfo();
					ArrayList<RedPacketInfo> sendInfos = new ArrayList<RedPacketInfo>();
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (code.equals("0000")) {
						if (!response.isNull("data")) {
							JSONObject jsonData = response.getJSONObject("data");
							// "Status" is required: if it is missing or not an int, getInt throws
							// before the map is built.
							redPacketInfo.status = jsonData.getInt("Status");
							if (!jsonData.isNull("Info")) {
								JSONObject jsonInfo = jsonData.getJSONObject("Info");
								redPacketInfo.redPacketId = jsonInfo.getString("ID");
								redPacketInfo.redPacketGreeting = jsonInfo.getString("Message");
								redPacketInfo.fromUserId = jsonInfo.getString("SenderDuid");
								redPacketInfo.toUserId = jsonInfo.getString("ReceiverDuid");
								redPacketInfo.fromNickName = jsonInfo.getString("SenderNickname");
								redPacketInfo.fromAvatarUrl = jsonInfo.getString("SenderAvatar");
								redPacketInfo.groupMoneyType = jsonInfo.getString("Type");
								if (!jsonInfo.isNull("Statistics")) {
									JSONObject jsonStatistics = jsonInfo.getJSONObject("Statistics");
									redPacketInfo.takenCount = jsonStatistics.getInt("Taken");
									redPacketInfo.totalCount = jsonStatistics.getInt("Total");
									redPacketInfo.redPacketAmount = jsonStatistics.getString("Amount");
									redPacketInfo.takenMoney = jsonStatistics.getString("TakenAmount");
									redPacketInfo.myAmount = jsonStatistics.getString("MyAmount");
									redPacketInfo.timeLength = jsonStatistics.getString("TimeLength");
								}
								// itemType 0 is set only when "Info" is present; a status-only
								// head keeps the RedPacketInfo default.
								redPacketInfo.itemType = 0;
							}
							if (!jsonData.isNull("RecipientsGroup")) {
								JSONObject jsonGroup = jsonData.getJSONObject("RecipientsGroup");
								pageInfo.offset = jsonGroup.getInt("Offset");
								pageInfo.length = jsonGroup.getInt("Length");
								// "List" is required once "RecipientsGroup" exists. An empty list
								// leaves sendInfos empty, while offset and length are still
								// recorded.
								JSONArray jsonArray = jsonGroup.getJSONArray("List");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										// The cast expects each element to be a JSON object; any
										// other element throws ClassCastException, which the catch
										// of Exception receives.
										JSONObject jsonMap = (JSONObject) jsonArray.get(i);
										RedPacketInfo itemInfo = new RedPacketInfo();
										itemInfo.toUserId = jsonMap.getString("UserId");
										itemInfo.toNickName = jsonMap.getString("Nickname");
										itemInfo.redPacketAmount = jsonMap.getString("Money");
										itemInfo.date = jsonMap.getString("DateTime");
										itemInfo.toAvatarUrl = jsonMap.getString("Avatar");
										itemInfo.isBest = jsonMap.getBoolean("IsMaxAmount");
										// "Info" is parsed before the recipients, so this copy
										// sees the packet's type. Without "Info", it holds the
										// RedPacketInfo default.
										itemInfo.groupMoneyType = redPacketInfo.groupMoneyType;
										itemInfo.itemType = 1;
										sendInfos.add(itemInfo);
									}
								}
							}
							map.put("head", redPacketInfo);
							map.put("page", pageInfo);
							map.put("list", sendInfos);
							notifySuccess(map);
						} else {
						    // A success code that arrives without data is still reported as an
						    // error, carrying the server code and message.
						    notifyError(code, message);
						}
					} else {
					    notifyError(code, message);
					}
				} else {
				    notifyError("", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				notifyError("", e.toString());
			}
		} else {
			notifyError("Response error msg: ", "response is null!");
		}
	}
}
