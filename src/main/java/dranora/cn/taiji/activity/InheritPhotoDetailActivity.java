/*
 * Shows the fixed-title inheritance chart page in an X5 web view, loading the address passed in
 * the intent's "inheritUri" extra. initData hands off to getIntentData, which reads and logs the
 * extra and then calls updateUI. updateUI applies the web settings immediately before the load.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.LogUtils;
import dranora.cn.taiji.view.webview.X5WebView;

/**
 * 图谱详情activity
 */
public class InheritPhotoDetailActivity extends BaseActivity {

    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private X5WebView mWebView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_inherit_photo_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) this.findViewById(R.id.img_btn_right);
        mWebView = (X5WebView) this.findViewById(R.id.webview);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("传承图谱");
        // The right image button has no use here, so it is removed from the title bar.
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        getIntentData();
    }

    private void getIntentData() {
        // This returns null when the launching intent did not set this extra.
        String inheritUri = getIntent().getStringExtra("inheritUri");
        LogUtils.showLog("mrrlb","获取到的传承Uri>>>"+inheritUri);
        updateUI(inheritUri);
    }


    private void updateUI(String inheritUri) {
        // The settings are applied on every updateUI call, just before loadUrl, so the page is
        // always loaded with JavaScript enabled.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This only hides the on-screen zoom buttons. Whether zooming itself works is set by
        // setBuiltInZoomControls, which is left untouched here.
        webSettings.setDisplayZoomControls(false);//不显示webpage缩放比例工具按钮
        mWebView.loadUrl(inheritUri);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View view) {

    }

}
