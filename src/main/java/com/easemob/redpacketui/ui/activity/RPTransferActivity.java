/*
 * Shows the transfer screen: it requires a RedPacketInfo extra, hands it to a
 * TransferPacketFragment placed in the layout's container, and wires the title bar's left area to
 * close the screen. The title bar subtitle is filled from the owner name in RPPreferenceManager
 * twice: once right away from what is stored, and again when the SDK token setup started here
 * reports onSettingSuccess. Network callbacks and the loading view are left empty.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.redpacketsdk.RPTokenCallback;
import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.dialog.TransferPacketFragment;
import com.easemob.redpacketui.widget.RPTitleBar;

public class RPTransferActivity extends RPBaseActivity {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_transfer;
    }

    @Override
    protected void getBundleExtras(Bundle savedInstanceState) {
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        // A missing red_packet_info extra stops the screen with IllegalArgumentException before
        // any view is set up, while token_data may be absent and is passed on to initRPToken as
        // null.
        RedPacketInfo packetInfo = getIntent().getParcelableExtra("red_packet_info");
        if (packetInfo == null) {
            throw new IllegalArgumentException("RedPacketInfo can not be null");
        }
        TokenData tokenData = getIntent().getParcelableExtra("token_data");

        if (savedInstanceState == null) {
            TransferPacketFragment packetFragment = TransferPacketFragment.newInstance(packetInfo);
            getSupportFragmentManager().beginTransaction().add(R.id.transfer_fragment_container, packetFragment).commit();
        }

        final RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.transfer_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPTransferActivity.this.finish();
            }
        });

        applySubTitle(titleBar);

        // The token and error callbacks do nothing here; only onSettingSuccess acts, re-running
        // applySubTitle so that an owner name stored after launch still appears.
        RedPacket.getInstance().initRPToken(tokenData, new RPTokenCallback() {
            @Override
            public void onTokenSuccess() {

            }

            @Override
            public void onSettingSuccess() {
                applySubTitle(titleBar);
            }

            @Override
            public void onError(String code, String message) {

            }
        });
    }
    /**
     * A null or empty owner name hides the subtitle; otherwise the name is inserted into
     * subtitle_content with String.format and the subtitle is shown. A null title bar is skipped.
     */
    private void applySubTitle(RPTitleBar mTransferTitleBar) {
        if (mTransferTitleBar != null) {
            if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())) {
                mTransferTitleBar.setSubTitleVisibility(View.GONE);
            } else {
                mTransferTitleBar.setSubTitleVisibility(View.VISIBLE);
                mTransferTitleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }


    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    protected void onNetworkDisconnected() {
    }

    @Override
    protected void onNetworkStateChanged(NetworkUtil.NetStateListener listener) {
    }
}
