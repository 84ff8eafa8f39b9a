/*
 * Hosts a WebView that loads one of a fixed set of pages chosen by the webview_from extra, sending
 * the SDK's request headers with it. getBundleExtras reads the selector before initViewsAndEvents
 * configures the view and picks the title and address. The page loads only when the network is up;
 * otherwise a retry view is shown. WebPageClient takes over every navigation so that headers reach
 * only pages with the starting page's scheme, host and port, and a load error shows the retry view
 * and writes an error log. Back steps through WebView history before closing, and pausing turns
 * JavaScript off.
 */
package com.easemob.redpacketui.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.easemob.redpacketsdk.bean.ErrorLogBean;
import com.easemob.redpacketsdk.utils.FileUtil;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketsdk.utils.RequestBuilder;
import com.easemob.redpacketsdk.utils.RequestUtil;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.netstatus.NetworkUtil;
import com.easemob.redpacketui.ui.base.RPBaseActivity;
import com.easemob.redpacketui.widget.RPTitleBar;

import java.util.HashMap;
import java.util.Map;

public class RPWebViewActivity extends RPBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Starts empty and is replaced in initViewsAndEvents by the SDK header map; every load that
     * carries headers, including retries and same-origin navigations, reads this field.
     */
    private Map<String, String> headers = new HashMap<>();
    private String url;

    /**
     * Defaults to 0 when the extra is absent, which matches no branch in initViewsAndEvents, so no
     * page is loaded.
     */
    private int webViewFrom;


    @Override
    protected void getBundleExtras(Bundle savedInstanceState) {
        webViewFrom = getIntent().getIntExtra("webview_from", 0);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.rp_activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.yzh_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        RPTitleBar rpTitleBar = (RPTitleBar) findViewById(R.id.title_bar);

        // The subtitle is only hidden or set here, from the owner name stored at this moment;
        // unlike the transfer screens, it is not refreshed after token setup.
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName())){
            rpTitleBar.setSubTitleVisibility(View.GONE);
        }else{
            rpTitleBar.setSubTitle(String.format(getString(R.string.subtitle_content), RPPreferenceManager.getInstance().getOwnerName()));
        }
        rpTitleBar.setRightImageLayoutVisibility(View.GONE);
        rpTitleBar.setRightTextLayoutVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT <= 18) {
            // Keep older WebViews from saving form passwords
            webSettings.setSavePassword(false);
        }


        webView.setWebViewClient(new WebPageClient());

        // This must come before the first loadUrl below, since that is the first request that
        // sends headers.
        headers = RequestUtil.getInstance().getRequestHeader();

        // removeJavascriptInterface only exists from API 11, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 11) {
            removeJsInterfaces();
        }


        // Each known selector sets both the title and url; any other value leaves url null, and
        // the emptiness check below then skips loading.
        if (webViewFrom == 1003) {
            rpTitleBar.setTitle(getString(R.string.title_common_problem));
            url = "https://rpv2.redpacket.example/app/qa";
        } else if (webViewFrom == 1006) {
            rpTitleBar.setTitle(getString(R.string.change_detail));
            url = "https://rpv2.redpacket.example/app/bills";
        } else if (webViewFrom == 1008) {
            rpTitleBar.setTitle(getString(R.string.title_factory_agreement));
            url = "https://rpv2.redpacket.example/app/register/agreement";
        } else if (webViewFrom == 1009) {
            rpTitleBar.setTitle(getString(R.string.title_amount_agreement));
            url = "https://rpv2.redpacket.example/app/insurance/agreement";
        }


        url = url == null ? null : RequestBuilder.getInstance().webUrl(url);
        if (!TextUtils.isEmpty(url)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                webView.loadUrl(url, headers);
            } else {
                showRetryView();
            }
        }

        rpTitleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The right text closes the screen outright after hiding the keyboard, whereas the left
        // area walks back through page history via onBackPressed.
        rpTitleBar.setRightTextLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RPWebViewActivity.this.hideSoftKeyboard();
                RPWebViewActivity.this.finish();
            }
        });

    }

    @Override
    protected View getLoadingTargetView() {
        return findViewById(R.id.target_layout);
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

    /**
     * The retry click reloads the same url with headers only if the network is back, showing the
     * progress bar that onPageStarted later hides. While offline it only shows a toast, and the
     * retry view stays.
     */
    public void showRetryView() {
        toggleShowError(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(RPWebViewActivity.this)) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(url, headers);
                } else {
                    showToastMsg(getString(R.string.error_not_net_connect));
                }
            }
        });
    }

    class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isSameOrigin(url)) {
                view.loadUrl(url, headers);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Runs at the start of every page, including after a retry, and hides the progress bar
            // shown by the retry click.
            RPWebViewActivity.this.restoreView();

            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showRetryView();

            // The log records the activity's starting url rather than the failing request's,
            // together with the current time in milliseconds, the error text and the SDK request
            // id.
            ErrorLogBean errorLogBean = FileUtil.getInstance().
                    createObject("rp.error.webview", url,
                            String.valueOf(System.currentTimeMillis()),
                            error.toString(), RequestUtil.getInstance().getRequestId());
            FileUtil.getInstance().writeObjectToFile(errorLogBean);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back a page while the WebView has history; only on the first page does back close
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isSameOrigin(String target) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        // Scheme and host compare case-insensitively and ports compare exactly. Uri.getPort
        // returns -1 when no port is written, so a target naming port 443 explicitly fails against
        // a base with no port, and an http target fails against an https base. Empty input, or a
        // base without a scheme or host, also gives false.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    // Remove the JavaScript interfaces that older WebViews expose by default
    @TargetApi(11)
    private void removeJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onPause(){
        super.onPause();
        // The null checks keep the pause from failing if webView was never assigned.
        if(webView != null && webView.getSettings() != null){
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume(){
        super.onResume();
        if(webView != null && webView.getSettings() != null){
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }


}
