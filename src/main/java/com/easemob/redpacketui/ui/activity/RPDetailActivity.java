/*
 * Detail screen driven by PacketDetailPresenter. initViewsAndEvents attaches the presenter and
 * requests the first page. The presenter answers through showPacketDetail or onDetailError, and
 * the answer decides which detail fragment fills detail_fragment_container. The presenter is
 * detached in onDestroy.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPDetailContract;
import com.easemob.redpacketsdk.presenter.impl.PacketDetailPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.dialog.PacketDetailFragment;
import com.easemob.redpacketui.ui.dialog.SinglePacketDetailFragment;

import java.util.HashMap;

/**
 * 红包详情：按 ID 取第一页详情，群红包（chat_type 2）用 PacketDetailFragment，单聊用 SinglePacketDetailFragment。
 * extras：ID、chat_type、message_direct（SEND/RECEIVE）、to_user_id（接收人昵称）、user_to_avatar、group_red_packet_type。
 */
public class RPDetailActivity extends RPBaseActivity implements RPDetailContract.View {
    private RPDetailContract.Presenter<RPDetailContract.View> presenter;
    private String packetId;
    private int chatType;
    private String msgDirect;
    private String toNickname;
    private String toAvatar;

    @Override
    protected void getBundleExtras(Bundle extras) {
        packetId = extras.getString("ID");
        chatType = extras.getInt("chat_type");
        msgDirect = extras.getString("message_direct");
        toNickname = extras.getString("to_user_id");
        toAvatar = extras.getString("user_to_avatar");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_detail;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        initTitleBar(false);
        presenter = new PacketDetailPresenter();
        presenter.attach(this);
        loadDetail();
    }

    private void loadDetail() {
        showLoading();
        // The same first-page request serves both the initial load and the retry from the error
        // view.
        presenter.getPacketDetail(packetId, 0, 12);
    }

    @Override
    public void showPacketDetail(HashMap<String, Object> detail) {
        hideLoading();
        // The header RedPacketInfo is read from the head key, and its direction is overwritten
        // with the intent's value before any fragment sees it.
        RedPacketInfo head = (RedPacketInfo) detail.get("head");
        head.moneyMsgDirect = msgDirect;
        // Group chats get the full fragment with the whole map plus the receiver's name and
        // avatar; any other chat type gets only the header.
        Fragment fragment = chatType == 2 ? PacketDetailFragment.newInstance(detail, msgDirect, toNickname, toAvatar)
                : SinglePacketDetailFragment.newInstance(head);
        // The result may arrive after the activity has saved its state, where a plain commit would
        // throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onDetailError(String code, String message) {
        // The error view takes the container's place and tapping it reloads; showLoading in
        // loadDetail then swaps the error view for the spinner.
        toggleShowError(true, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach(true);
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.detail_fragment_container);
    }
}
