/*
 * Shows an article page in a WebView, using the URL that the calling screen puts in the
 * "memoryHallArticleUrl" extra; the right title-bar button is hidden.
 */
package dranora.cn.taiji.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import dranora.cn.taiji.R;
import dranora.cn.taiji.utils.LogUtils;

public class MemoryHallArticleDetailActivity extends BaseActivity {
    private TextView mTvTitle;
    private ImageButton mImgBtnRight;
    private WebView mWebView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_memory_hall_article_detail;
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgBtnRight = (ImageButton) findViewById(R.id.img_btn_right);
        mWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void initTitle() {
        mTvTitle.setText("文集详情");
        mImgBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // If the extra is missing this is null, and the null is passed straight to loadUrl.
        String memoryHallArticleUrl = getIntent().getStringExtra("memoryHallArticleUrl");
        LogUtils.showLog("mrrlb", "获取到的上个界面传递过来的url>>>" + memoryHallArticleUrl);
        loadWeb(memoryHallArticleUrl);
    }

    private void loadWeb(String memoryHallArticleUrl) {
        mWebView.loadUrl(memoryHallArticleUrl);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void dealOhterClick(View view) {

    }
}
