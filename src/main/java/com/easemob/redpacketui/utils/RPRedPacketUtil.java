/*
 * Entry points and callback interfaces that the red packet module exposes. openAdPacket relies on
 * a RPADPacketCallback already registered with RedPacket. It shows loading through that callback
 * and loads the detail with ADPacketModel. On either detail outcome it hides loading before
 * forwarding the result or the error.
 */
package com.easemob.redpacketui.utils;

import com.easemob.redpacketsdk.RPADPacketCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.model.impl.ADPacketModel;

import java.util.Map;

/**
 * 红包模块给宿主的回调与入口
 */
public class RPRedPacketUtil {

    /** 随机红包弹窗里点了“发普通红包”，宿主改开普通发红包页面 */
    public interface RPRandomCallback {
        void switchToNormalPacket();
    }

    /** 打开广告红包：取广告详情，经宿主的 RPADPacketCallback 显示加载中，再把详情（或错误）交给宿主 */
    public static void openAdPacket(String redPacketId) {
        // A callback must be registered beforehand, because the next line calls it directly.
        final RPADPacketCallback callback = RedPacket.getInstance().getRPADPacketCallback();
        callback.showLoading();
        ADPacketModel model = new ADPacketModel();
        model.setListener(new ADPacketModel.RedPacketView() {
            // This flow uses only the detail callbacks, so the receive callbacks stay empty.
            @Override
            public void onReceiveSuccess(Map<String, String> result) {
            }

            @Override
            public void onReceiveError(String code, String message) {
            }

            @Override
            public void onDetailSuccess(RedPacketInfo redPacketInfo) {
                callback.hideLoading();
                callback.onDetailSuccess(redPacketInfo);
            }

            @Override
            public void onDetailError(String code, String message) {
                callback.hideLoading();
                callback.onError(code, message);
            }
        });
        model.loadDetail(redPacketId);
    }
}
