/*
 * Send screen that picks the group or single-chat fragment once, from the chat type, and keeps
 * token_data for RPCallbackSetter. setCallback asks RedPacket to initialise the token and forwards
 * success or failure to the caller's RPCallback.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;

import com.easemob.redpacketsdk.RPCallback;
import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.input.RPCallbackSetter;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.dialog.GroupPacketFragment;
import com.easemob.redpacketui.ui.dialog.SinglePacketFragment;
import com.easemob.redpacketui.widget.RPTitleBar;

/**
 * 发红包：red_packet_info 的 chatType 为 2 时发群红包（GroupPacketFragment，toGroupId、groupMemberCount），
 * 否则发单聊红包（SinglePacketFragment，toUserId）。token_data 用于取红包令牌。
 * 发送成功以 RESULT_OK 返回 ID、money_greeting、red_packet_type、money_receiver_id、money_sender、is_money_msg。
 */
public class RPRedPacketActivity extends RPBaseActivity implements RPCallbackSetter {
    private TokenData tokenData;
    private RPTitleBar titleBar;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_red_packet;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        // Kept in a field because the token request happens later, in setCallback, not during
        // setup.
        tokenData = getIntent().getParcelableExtra("token_data");
        titleBar = initTitleBar(false);
        titleBar.showOwnerSubTitle(true);
        if (savedInstanceState == null) {
            // Added only on first creation; after recreation the fragment manager restores the
            // fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.red_packet_fragment_container, redPacketInfo.chatType == 2
                    ? GroupPacketFragment.newInstance(redPacketInfo) : SinglePacketFragment.newInstance(redPacketInfo)).commit();
        }
    }


    /** 没有红包令牌时由发红包片段调用：取令牌，成功后回调继续发送 */
    @Override
    public void setCallback(final RPCallback callback) {
        // Token initialisation reports on three paths, and only token success and error reach the
        // caller's callback.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onSettingSuccess() {
                // A settings success only shows the owner subtitle again and does not call the
                // callback.
                titleBar.showOwnerSubTitle(true);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }
        });
    }
}
