/*
 * Parses a paged red-packet record reply into a map for the caller. handleResponse checks the
 * reply in order: it must be non-null and non-empty, carry code "0000", and have a non-null data
 * field. It then fills three values under fixed keys: "head", a RedPacketInfo summary row with
 * itemType 0; "page", the PageInfo paging state; and "list", one RedPacketInfo per entry with
 * itemType 1. Every other outcome goes to notifyError, with the server code and message or with
 * fixed text.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordListByTypeRequest extends RPRequestHelper<Map<String, Object>> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("ReceivedRecordHelper", jsonObject.toString());
            try {
                // An empty object has no code to read, so it is reported with an empty code and
                // message instead of being parsed.
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // The result objects are built before the branches so that the empty-data
                    // branch can fill them with zeros and still deliver the same three-key map.
                    PageInfo mPageInfo = new PageInfo();
                    RedPacketInfo mHeadRedPacketInfo = new RedPacketInfo();
                    List<RedPacketInfo> mRedPacketInfoList = new ArrayList<>();
                    Map<String, Object> mData = new HashMap<>();
                    if (code.equals("0000")) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A data object with no keys is treated as an empty record set, not as
                            // an error.
                            if (data.length() > 0) {
                                mPageInfo.offset = data.getInt("Offset");
                                mPageInfo.length = data.getInt("Length");
                                // Both total and the head's totalCount come from RedpacketCount,
                                // so paging and summary always hold the same count.
                                mPageInfo.total = data.getInt("RedpacketCount");
                                mHeadRedPacketInfo.totalMoney = data.getString("TotalAmount");
                                mHeadRedPacketInfo.totalCount = data.getInt("RedpacketCount");
                                mHeadRedPacketInfo.bestCount = data.getInt("MaxRedpacketCount");
                                // The summary row gets 0 here and each record row below gets 1, so
                                // rows from head and list can be told apart.
                                mHeadRedPacketInfo.itemType = 0;
                                // A missing or JSON-null List leaves the list empty while head and
                                // page still carry the counts; for example, RedpacketCount 5 with
                                // no List gives total 5 and an empty list.
                                if (!data.isNull("List")) {
                                    JSONArray mListArray = data.getJSONArray("List");
                                    RedPacketInfo mRedPacketInfo;
                                    if (mListArray.length() > 0) {
                                        for (int i = 0; i < mListArray.length(); i++) {
                                            // Each element must be an object that has all six
                                            // keys; a missing key makes getString throw, which
                                            // abandons the whole reply in the catch below.
                                            JSONObject mInfoObject = (JSONObject) mListArray.get(i);
                                            mRedPacketInfo = new RedPacketInfo();
                                            mRedPacketInfo.fromAvatarUrl = mInfoObject.getString("Avatar");
                                            mRedPacketInfo.toNickName = mInfoObject.getString("Nickname");
                                            mRedPacketInfo.redPacketAmount = mInfoObject.getString("Money");
                                            mRedPacketInfo.date = mInfoObject.getString("DateTime");
                                            mRedPacketInfo.moneyMessage = mInfoObject.getString("ProductName");
                                            mRedPacketInfo.groupMoneyType = mInfoObject.getString("Type");
                                            mRedPacketInfo.itemType = 1;
                                            mRedPacketInfoList.add(mRedPacketInfo);
                                        }
                                    }
                                }

                                mData.put("head", mHeadRedPacketInfo);
                                mData.put("page", mPageInfo);
                                mData.put("list", mRedPacketInfoList);
                                notifySuccess(mData);
                            } else {
                                // Zeroed defaults: totalMoney is the text "0.00" and every count
                                // and paging value is 0, so an empty reply has the same shape as a
                                // real page.
                                mHeadRedPacketInfo.totalMoney = "0.00";
                                mHeadRedPacketInfo.totalCount = 0;
                                mHeadRedPacketInfo.bestCount = 0;
                                mHeadRedPacketInfo.itemType = 0;
                                mPageInfo.offset = 0;
                                mPageInfo.length = 0;
                                mPageInfo.total = 0;

                                mData.put("head", mHeadRedPacketInfo);
                                mData.put("page", mPageInfo);
                                mData.put("list", mRedPacketInfoList);
                                notifySuccess(mData);
                            }
                        } else {
                            notifyError(code, "data is null");
                        }
                    } else {
                        notifyError(code, message);
                    }
                } else {
                    notifyError("", "");
                }
            } catch (Exception e) {
                // Missing keys, wrong value types and non-object list elements all end here; the
                // stack trace is printed and the caller gets notifyError with fixed text.
                e.printStackTrace();
                notifyError("", "response parse error");
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
