/*
 * Sends red packet requests and forwards each outcome to an attached RedPacketView. receive posts
 * the packet ID and recipient profile. loadDetail issues a GET built by RequestBuilder. Each uses
 * a fresh helper with a private callback that calls the matching view method only while
 * isViewDetached() is false. log posts a small JSON event and registers no callback, so its result
 * is never reported to the view.
 */
package com.easemob.redpacketsdk.model.impl;

import android.text.TextUtils;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.model.BaseModel;
import com.easemob.redpacketsdk.network.AdPacketDetailHelper;
import com.easemob.redpacketsdk.network.StatisticsHelper;
import com.easemob.redpacketsdk.network.ReceivePacketHelper;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.utils.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ADPacketModel extends BaseModel<ADPacketModel.RedPacketView> {

    public void receive(RedPacketInfo info) {
        ReceivePacketHelper helper = new ReceivePacketHelper();
        helper.setCallback(new ReceiveCallback());
        HashMap<String, String> map = new HashMap<>();
        map.put("ID", info.redPacketId);
        map.put("Nickname", info.toNickName);
        // An empty or null avatar URL is sent as the literal "none", so Avatar is never blank; for
        // example, toAvatarUrl "" yields Avatar=none.
        map.put("Avatar", TextUtils.isEmpty(info.toAvatarUrl) ? "none" : info.toAvatarUrl);
        helper.sendPostParams("https://api.service.example/api/hongbao/receive", map);
    }

    private class ReceiveCallback implements RPValueCallback<Map<String, String>> {

        @Override
        public void onError(String code, String message) {
            // The detached check drops the result when no view is attached, so a late response
            // does not call into a released view.
            if (!isViewDetached()) {
                view.onReceiveError(code, message);
            }
        }

        void handleReceive(Map<String, String> data) {
            if (!isViewDetached()) {
                view.onReceiveSuccess(data);
            }
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            handleReceive(data);
        }
    }

    public void loadDetail(String redpacketId) {
        AdPacketDetailHelper helper = new AdPacketDetailHelper();
        helper.setCallback(new DetailCallback());
        helper.sendGet(RequestBuilder.getInstance().buildDetailRequest(redpacketId));
    }

    private class DetailCallback implements RPValueCallback<RedPacketInfo> {

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onDetailError(code, message);
            }
        }

        void handleDetail(RedPacketInfo data) {
            if (!isViewDetached()) {
                view.onDetailSuccess(data);
            }
        }

        @Override
        public void onSuccess(RedPacketInfo data) {
            handleDetail(data);
        }
    }

    /**
     * Receives the outcomes of receive and loadDetail; the error methods get the code and message
     * passed through from the helper unchanged.
     */
    public interface RedPacketView {
        void onReceiveSuccess(Map<String, String> result);

        void onReceiveError(String code, String message);

        void onDetailSuccess(RedPacketInfo redPacketInfo);

        void onDetailError(String code, String message);
    }

    public void log(String name, String packetId) {
        StatisticsHelper helper = new StatisticsHelper();
        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed; the post below still goes out with whatever keys were set
        // before the failure.
        try {
            jsonObject.put("name", name);
            jsonObject.put("rpid", packetId);
            // The timestamp is sent as a decimal string of System.currentTimeMillis(), not as a
            // JSON number.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No callback is set on this helper, so neither success nor failure of the log post
        // reaches the view.
        helper.sendPost("https://api.service.example/log", jsonObject.toString());
    }
}
