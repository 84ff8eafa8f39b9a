/*
 * Callback contract for calls from a web page's script, carrying a single string tag.
 */
package dranora.cn.taiji.view.webview;

/**
 * 网页js回调
 */
public interface WebViewJavaScriptFunction {

    void onJsFunctionCalled(String tag);
}
