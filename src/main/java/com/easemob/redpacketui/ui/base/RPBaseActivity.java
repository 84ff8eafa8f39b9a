/*
 * Activity base for the module. Subclasses supply the layout, the setup hook and optionally a
 * loading target. They share the title-bar wiring, the spinner and error view from LoadingHelper,
 * and the toast and keyboard helpers. hideLoading and restoreView both end in
 * LoadingHelper.restore.
 */
package com.easemob.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import com.easemob.redpacketui.widget.RPTitleBar;

/**
 * 红包模块页面的基类：onCreate 依次 getBundleExtras(intent 的 extras) → 布局 → initViewsAndEvents；
 * 加载中与出错重试显示在 getLoadingTargetView 的位置。
 */
public abstract class RPBaseActivity extends FragmentActivity {
    private LoadingHelper loadingHelper;

    protected abstract int getContentViewLayoutId();

    protected abstract void initViewsAndEvents(Bundle savedInstanceState);

    /**
     * Receives whatever getExtras returns, which is null for an intent without extras.
     */
    protected void getBundleExtras(Bundle extras) {
    }

    /**
     * The default null turns off loading and error views; it is only read after setContentView, so
     * findViewById works in overrides.
     */
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Off by default; a subclass opts into the translucent status bar by returning true.
     */
    protected boolean isApplyStatusBarTranslucency() {
        return false;
    }

    /**
     * Empty hook, called once in onCreate, before initViewsAndEvents, when no network is
     * connected.
     */
    protected void onNetworkDisconnected() {
    }

    protected void onNetworkStateChanged(NetworkUtil.NetStateListener listener) {
    }

    /** title_bar 的返回区：back 为 true 时 onBackPressed（先退片段），否则 finish */
    protected RPTitleBar initTitleBar(final boolean back) {
        // The layout must hold an RPTitleBar with id title_bar for the cast and the listener to
        // work.
        RPTitleBar titleBar = (RPTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (back) {
                    onBackPressed();
                } else {
                    finish();
                }
            }
        });
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView and initViewsAndEvents, so both can rely on the
        // fields it sets.
        getBundleExtras(getIntent().getExtras());
        if (isApplyStatusBarTranslucency()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getContentViewLayoutId());
        if (!NetworkUtil.isNetworkAvailable(this)) {
            onNetworkDisconnected();
        }
        initViewsAndEvents(savedInstanceState);
    }

    private LoadingHelper loadingHelper() {
        // The target is looked up on each call, and the helper is kept while it is the same view
        // instance.
        return loadingHelper = LoadingHelper.of(loadingHelper, getLoadingTargetView());
    }

    public void showLoading() {
        loadingHelper().showLoading();
    }

    public void hideLoading() {
        restoreView();
    }

    public void toggleShowError(boolean show, String msg, View.OnClickListener listener) {
        if (show) {
            loadingHelper().showError(msg, listener);
        } else {
            loadingHelper().restore();
        }
    }

    public void restoreView() {
        // restore ignores the message and listener, so null is passed for both.
        toggleShowError(false, null, null);
    }

    public void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftKeyboard() {
        // No focused view means there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
