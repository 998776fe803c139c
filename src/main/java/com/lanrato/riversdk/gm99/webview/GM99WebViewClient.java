/*
 * Shows or suppresses the web view's attached toolbar on each navigation, depending on whether the
 * target URL contains "bbs", and passes each finished page's URL to WebOperationTrackManager. Both
 * shouldOverrideUrlLoading overloads only adjust the toolbar and leave the loading decision to
 * SdkWebViewClient.
 */
package com.lanrato.riversdk.gm99.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.SdkWebViewClient;

public class GM99WebViewClient extends SdkWebViewClient {

    public GM99WebViewClient(Activity activity) {
        super(activity);
    }

    public GM99WebViewClient(Activity activity, Dialog loadingDialog) {
        super(activity, loadingDialog);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            // A missing request URL becomes an empty string, which counts as a non-bbs page and
            // re-enables the toolbar.
            String urlString = uri == null ? "" : uri.toString();
            updateToolBarVisibility(urlString);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        updateToolBarVisibility(url);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The base class completes its own page handling before the finished URL is reported for
        // operation tracking.
        super.onPageFinished(view, url);
        WebOperationTrackManager.getInstance().interceptUrl(url);
    }

    /**
     * 根据Url判断ToolBar是否显示
     * @param url 需要打开的Url
     */
    private void updateToolBarVisibility(String url) {
        if (webView.getExtendView() == null) {
            return;
        }
        if (StringUtils.isNotEmpty(url) && url.contains("bbs")) {
            webView.getExtendView().setNeverShow(true);
            webView.getExtendView().hide();
        } else {
            webView.getExtendView().setNeverShow(false);
        }
    }

}
