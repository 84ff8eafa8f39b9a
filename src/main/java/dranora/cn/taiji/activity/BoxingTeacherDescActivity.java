/*
 * Shows a web page under a fixed profile title, with the title bar's right area hidden. initView
 * finds the views and sets up the X5WebView's settings (JavaScript on, built-in zoom controls
 * off). initData then reads the page address from the intent's "url" extra and loads it through
 * loadUrl.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.view.webview.X5WebView;

public class BoxingTeacherDescActivity extends BaseActivity {

    private TextView mTvTitle;
    private RelativeLayout mRlRight;
    private X5WebView mWebView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_boxing_site_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlRight = (RelativeLayout) findViewById(R.id.rl_right);
        mWebView = (X5WebView) findViewById(R.id.webview);
        // Settings are applied here so they are in place before initData loads the page.
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("个人简介");
        mRlRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // A missing "url" extra gives null, which is logged and passed on without a check.
        String url = getIntent().getStringExtra("url");
        LogUtils.showLog("mrrlb", "武馆介绍的url>>>" + url);
        loadUrl(url);
    }

    /**
     * All page loading in this screen goes through this method.
     */
    private void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View v) {

    }
}
