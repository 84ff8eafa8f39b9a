/*
 * Request helper that only writes the reply to the log. It calls neither notifySuccess nor
 * notifyError, so a callback set on it is never invoked.
 */
package com.easemob.redpacketsdk.network;

import com.easemob.redpacketsdk.network.request.RPRequestHelper;
import com.easemob.redpacketsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 数据统计
 */
public class StatisticsHelper extends RPRequestHelper<String> {

    public StatisticsHelper () {
    }

    @Override
    protected void handleResponse(JSONObject response) {
        LogUtil.log("StatisticsHelper", response.toString());
    }
}
