/*
 * Wallet screen that keeps ChangeFragment at the root of change_fragment_container and lets pushed
 * fragments share one title bar. The right-hand menu, shown through showCardListMenu, forwards to
 * the fragment tagged tag_card_list. The owner subtitle is visible only while the back stack is
 * empty. onBackPressed pops one fragment at a time; when a pop empties the stack, the menu and
 * subtitle are reset, and a pending identity submission flagged in VerifyIdentityFragment turns
 * into ChangeFragment's verifying state.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.dialog.CardListFragment;
import com.easemob.redpacketui.ui.dialog.ChangeFragment;
import com.easemob.redpacketui.ui.dialog.VerifyIdentityFragment;
import com.easemob.redpacketui.widget.RPTitleBar;

/**
 * 零钱（钱包）页，宿主用 red_packet_info（fromNickName、fromAvatarUrl）与 token_data 打开。
 * 提现、充值、银行卡、身份认证都作为片段压在 change_fragment_container 上，返回时标题恢复为“零钱”。
 */
public class RPChangeActivity extends RPBaseActivity implements ChangeFragment.UpdateSubTitleListener {
    private RPTitleBar titleBar;
    private ChangeFragment changeFragment;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_change;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        RedPacketInfo redPacketInfo = getIntent().getParcelableExtra("red_packet_info");
        TokenData tokenData = getIntent().getParcelableExtra("token_data");
        titleBar = initTitleBar(true);
        titleBar.setRightText(getString(R.string.rp_add));
        titleBar.setRightTextLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CardListFragment) getSupportFragmentManager().findFragmentByTag("tag_card_list")).openAddCard();
            }
        });
        updateSubTitle();
        // Looking the root fragment up by tag first reuses the instance restored after recreation
        // instead of adding a duplicate.
        changeFragment = (ChangeFragment) getSupportFragmentManager().findFragmentByTag("tag_change");
        if (changeFragment == null) {
            // A missing red_packet_info falls back to an empty RedPacketInfo, so the fragment
            // always receives a non-null object.
            changeFragment = ChangeFragment.newInstance(redPacketInfo == null ? new RedPacketInfo() : redPacketInfo, tokenData);
            getSupportFragmentManager().beginTransaction().add(R.id.change_fragment_container, changeFragment, "tag_change").commit();
        }
    }

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    public void setSubTitleVisible(boolean visible) {
        titleBar.showOwnerSubTitle(visible);
    }

    public void showCardListMenu(boolean show) {
        titleBar.setRightTextLayoutVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSubTitle() {
        // Subtitle shows only at the root: with one or more pushed fragments the count is above
        // zero and the subtitle hides.
        setSubTitleVisible(getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is dismissed before any pop or finish so it does not stay over the next
        // screen.
        hideSoftKeyboard();
        FragmentManager manager = getSupportFragmentManager();
        // Nothing pushed, so the default back behaviour finishes the activity.
        if (manager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            return;
        }
        // The immediate pop makes the count check below see the stack after this pop, not before
        // it.
        manager.popBackStackImmediate();
        if (manager.getBackStackEntryCount() == 0) {
            setTitleText(getString(R.string.title_change));
            showCardListMenu(false);
            setSubTitleVisible(true);
            // The static flag is reset before it is acted on, so the verifying state is applied
            // once per submission.
            if (VerifyIdentityFragment.verifySubmitted) {
                VerifyIdentityFragment.verifySubmitted = false;
                changeFragment.showVerifyingState();
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.change_fragment_container);
    }
}
