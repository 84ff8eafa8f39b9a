/*
 * Posts a receive request for one red packet and hands the resulting field map or error to the
 * UnfoldListener, skipping the listener once the model is detached.
 */
package com.easemob.redpacketsdk.model.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.ReceivePacketHelper;
import com.easemob.redpacketsdk.bean.RedPacketInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 拆红包逻辑
 */
public class UnfoldRedPacketModel extends BaseModel<UnfoldRedPacketModel.UnfoldListener> {
    
    public void unfoldRedPacket(RedPacketInfo redPacket) {
        ReceivePacketHelper request = new ReceivePacketHelper();
        request.setCallback(new UnfoldCallback());
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", redPacket.redPacketId);
        params.put("Nickname", redPacket.toNickName);
        // An empty or null avatar URL is replaced by the literal "none", so the Avatar parameter
        // is always a non-empty string. ID and Nickname are passed through as they are.
        params.put("Avatar", TextUtils.isEmpty(redPacket.toAvatarUrl) ? "none":redPacket.toAvatarUrl);
        request.sendPostParams("https://rpv2.service.example/api/hongbao/receive", params);
    }

    /**
     * The map delivered on success is the one built by ReceivePacketHelper, keyed ID, MyAmount and
     * LandingPage.
     */
    public class UnfoldCallback implements RPValueCallback<Map<String, String>> {

        @Override
        public void onSuccess(Map<String, String> response) {
            if (!isDetached())
                listener.onUnfoldSuccess(response);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            if (!isDetached())
                listener.onUnfoldError(errorCode, errorMsg);
        }
    }

    public interface UnfoldListener {
        void onUnfoldSuccess(Map<String, String> infoMap);
        void onUnfoldError(String errorCode, String errorMsg);
    }
}
