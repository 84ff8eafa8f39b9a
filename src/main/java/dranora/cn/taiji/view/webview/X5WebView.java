/*
 * A WebView on the Tencent X5 engine that opens the links a page navigates to inside itself.
 */
package dranora.cn.taiji.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5内核的WebView，页面内的链接仍在本控件中打开
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the navigation in this view.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
