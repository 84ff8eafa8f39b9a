/*
 * Shows a fixed web page in a WebView under a title bar whose right image button is hidden.
 * initTitle uses views that initView looks up, so initView must run before it. The screen
 * registers no listeners and handles no extra clicks.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import dranora.cn.taiji.R;

public class AboutMeActivity extends BaseActivity {

    private TextView mTvTitle;
    private WebView mWebView;
    private ImageButton mImgBtnRight;
    @Override
    public int getLayoutID() {
        return R.layout.activity_about_me;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("太极拳官网");
        // GONE, unlike INVISIBLE, also gives up the button's space in the title bar.
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        mWebView.loadUrl("http://taiji.example");
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View v) {

    }
}
