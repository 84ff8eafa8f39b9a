/*
 * Record screen with two tab labels that swap a page fragment in record_fragment_container. The
 * selected state of the labels follows the last tap. Loading and error views cover that same
 * container.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.ui.dialog.RecordFragment;
import com.easemob.redpacketui.ui.dialog.SendRecordFragment;

/**
 * 我的红包记录：“收到的红包”（RecordFragment）与“发出的红包”（SendRecordFragment）两页。
 * extras：user_name、user_to_avatar。
 */
public class RPRecordActivity extends RPBaseActivity implements View.OnClickListener {
    private String userName;
    private String userAvatar;

    @Override
    protected void getBundleExtras(Bundle extras) {
        userName = extras.getString("user_name");
        userAvatar = extras.getString("user_to_avatar");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_record;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        initTitleBar(false);
        findViewById(R.id.tv_record_received).setOnClickListener(this);
        findViewById(R.id.tv_record_sent).setOnClickListener(this);
        // A simulated tap on the received tab selects it and loads its page at start.
        onClick(findViewById(R.id.tv_record_received));
    }

    @Override
    public void onClick(View v) {
        // Any view other than the received tab, which here can only be the sent tab, selects the
        // sent page.
        boolean received = v.getId() == R.id.tv_record_received;
        findViewById(R.id.tv_record_received).setSelected(received);
        findViewById(R.id.tv_record_sent).setSelected(!received);
        // Clears any loading or error view left by the previous page, so the container is visible
        // before the new fragment goes in.
        restoreView();
        // A new fragment instance is made on every tap, so switching tabs, or tapping the current
        // tab, reloads that page from scratch.
        getSupportFragmentManager().beginTransaction().replace(R.id.record_fragment_container, received
                ? RecordFragment.newInstance(userName, userAvatar) : SendRecordFragment.newInstance(userName, userAvatar)).commit();
    }

    /**
     * Public so other classes can put the spinner over the fragment container.
     */
    public void showLoadingView() {
        showLoading();
    }

    public void hideLoadingView() {
        hideLoading();
    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.record_fragment_container);
    }
}
