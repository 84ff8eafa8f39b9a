/*
 * Parses a paged red-packet record reply into a map under the keys "head", "page" and "list". It
 * uses the same envelope checks and map layout as the by-type record parser. Here, though, the
 * summary has no best count, and each entry stores TotalCount and TakenCount in place of avatar
 * and nickname. A non-empty data object yields real values; an empty one yields a zeroed head and
 * page with an empty list; both are reported through notifySuccess.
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

public class RecordListRequest extends RPRequestHelper<Map<String, Object>> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            LogUtil.info("SendRecordHelper", jsonObject.toString());
            try {
                if (jsonObject.length() > 0) {
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    PageInfo mPageInfo = new PageInfo();
                    RedPacketInfo mHeadRedPacketInfo = new RedPacketInfo();
                    List<RedPacketInfo> mRedPacketInfoList = new ArrayList<>();
                    Map<String, Object> mData = new HashMap<>();
                    // Any code other than "0000" forwards the server's own code and message
                    // unchanged.
                    if (code.equals("0000")) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A data object with no keys is a valid empty result and goes to the
                            // zero-filled branch below.
                            if (data.length() > 0) {
                                mPageInfo.offset = data.getInt("Offset");
                                mPageInfo.length = data.getInt("Length");
                                // total and the head's totalCount both read RedpacketCount, so
                                // they always match.
                                mPageInfo.total = data.getInt("RedpacketCount");
                                mHeadRedPacketInfo.totalMoney = data.getString("TotalAmount");
                                mHeadRedPacketInfo.totalCount = data.getInt("RedpacketCount");
                                // itemType 0 marks the summary row, and each entry below gets 1.
                                mHeadRedPacketInfo.itemType = 0;
                                // If List is absent or JSON null, the list stays empty but head
                                // and page still hold the server's counts.
                                if (!data.isNull("List")) {
                                    JSONArray mListArray = data.getJSONArray("List");
                                    RedPacketInfo mRedPacketInfo;
                                    if (mListArray.length() > 0) {
                                        for (int i = 0; i < mListArray.length(); i++) {
                                            // Every element must be an object with all six keys;
                                            // one bad element makes the whole reply fail in the
                                            // catch.
                                            JSONObject mInfoObject = (JSONObject) mListArray.get(i);
                                            mRedPacketInfo = new RedPacketInfo();
                                            mRedPacketInfo.groupMoneyType = mInfoObject.getString("Type");
                                            mRedPacketInfo.redPacketAmount = mInfoObject.getString("Money");
                                            mRedPacketInfo.date = mInfoObject.getString("DateTime");
                                            // On an entry, totalCount is that packet's own
                                            // TotalCount, while on the head it is the number of
                                            // records; for example, TotalCount 10 and TakenCount 3
                                            // are stored as 10 and 3 on the row.
                                            mRedPacketInfo.totalCount = mInfoObject.getInt("TotalCount");
                                            mRedPacketInfo.takenCount = mInfoObject.getInt("TakenCount");
                                            mRedPacketInfo.moneyMessage = mInfoObject.getString("ProductName");
                                            mRedPacketInfo.itemType = 1;
                                            mRedPacketInfoList.add(mRedPacketInfo);
                                        }
                                    }
                                }
                                // The list is stored apart from the head, so its size can be
                                // smaller than the head's totalCount when only one page is
                                // returned.
                                mData.put("head", mHeadRedPacketInfo);
                                mData.put("page", mPageInfo);
                                mData.put("list", mRedPacketInfoList);
                                notifySuccess(mData);
                            } else {
                                // Zeroed defaults keep the map's shape, with totalMoney as the
                                // text "0.00" and all counts and paging at 0.
                                mHeadRedPacketInfo.totalMoney = "0.00";
                                mHeadRedPacketInfo.totalCount = 0;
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
                // Parse failures of any kind end here; the stack trace is printed and the error
                // is reported to the caller.
                e.printStackTrace();
                notifyError("", e.toString());
            }
        } else {
            notifyError("Response error msg: ", "response is null!");
        }
    }
}
