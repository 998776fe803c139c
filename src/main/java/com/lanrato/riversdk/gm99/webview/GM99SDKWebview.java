/*
 * Builds an SDKWebView whose webViewClient field holds a GM99WebViewClient. The client is linked
 * back to this view and then installed as the view's client.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * GM99的WebView，使用GM99WebViewClient（按页面控制工具栏、记录网页操作）
 */
public class GM99SDKWebview extends SDKWebView {

    public GM99SDKWebview(Activity activity, ProgressBar progressBar) {
        super(activity, progressBar);
        webViewClient = new GM99WebViewClient(activity);
        webViewClient.setSDKWebView(this);
        setWebViewClient(webViewClient);
    }
}
