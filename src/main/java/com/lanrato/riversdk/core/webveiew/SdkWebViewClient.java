/*
 * Drives a WebView's page lifecycle. It shows an optional loading dialog when a page starts and
 * dismisses it when the page finishes. It hands each resource request to the shared cache
 * interceptor singleton, asks the user whether to continue on an SSL certificate error, and
 * reports load errors to the data monitor. The activity is kept so that each dialog call can first
 * check it with ActivityUtils; dialogs are shown or dismissed only while that check says the
 * activity is alive.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.popup.PopupManager;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.utils.CacheTimeTracker;

public class SdkWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    protected Activity activity;
    /**
     * Optional loading dialog; when it is null, showDialog and dismissDialog do nothing.
     */
    protected Dialog dialog;
    protected SDKWebView webView;

    /**
     * Builds a client with no loading dialog, so page start and finish only log and track.
     */
    public SdkWebViewClient(Activity activity) {
        this(activity, null);
    }

    public SdkWebViewClient(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogHelper.i(TAG, "SDKWebViewClient onPageStarted: " + url);
        // Paired with dismissDialog in onPageFinished, and both go through the same alive check on
        // the activity.
        showDialog();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedSslError error=" + StringUtils.objectToString(error));
        // With no live activity there is nowhere to show the prompt, so the request is cancelled
        // at once instead of being left waiting on the handler.
        if (!ActivityUtils.isActivityAlive(activity)) {
            handler.cancel();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // This fallback text is kept for a null error or for a primary error not listed below. For
        // example, SSL_EXPIRED gives "The certificate has expired. Do you want to continue
        // anyway?"
        String message = "SSL Certificate error.";
        if (error != null) {
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
        }
        message += " Do you want to continue anyway?";

        builder.setTitle("SSL Certificate Error");
        builder.setMessage(message);
        // Each button first reports the click for auto-tracking and then settles the handler:
        // proceed loads the page despite the certificate, and cancel stops it.
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RiverAutoTrackHelper.trackDialogClick(dialog, which);
                handler.proceed();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RiverAutoTrackHelper.trackDialogClick(dialog, which);
                handler.cancel();
            }
        });
        // This local dialog is only the SSL prompt and is separate from the loading dialog field
        // of the same name.
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Nullable
    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this overload on API 21 and above; a null result from the interceptor lets
        // WebView fetch the resource from the network.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Same delegation for the URL-only callback that older WebView versions use.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Keeps the default result of false, so WebView loads each link itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url: " + failingUrl + " errorCode:" + errorCode + " description:" + description);
        // Legacy callback; the failing URL, description and code go to the monitor unchanged.
        RiverDataMonitor.getInstance().trackWebLoadError(failingUrl, description, errorCode);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // The request may be null here, so the URL and method are logged as "null" in that case.
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError url=" + ((request == null) ? "null" : StringUtils.objectToString(request.getUrl())));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError method=" + ((request == null) ? "null" : request.getMethod()));
        LogHelper.e(TAG, "SDKWebViewClient onReceivedError error=" + StringUtils.objectToString(error));
        // WebResourceError.getErrorCode and getDescription exist only from API 23, so tracking
        // happens only on M and above, and older devices only log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RiverDataMonitor.getInstance().trackWebLoadError(request.getUrl().toString(), error.getDescription().toString(), error.getErrorCode());
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        LogHelper.i(TAG, "SDKWebViewClient onPageFinished: " + url);
        // Auto-close scheduling receives the activity and the URL that just finished.
        PopupManager.getInstance().scheduleAutoClose(activity, url);
        // Stores the finish time in the cache time tracker before the loading dialog is dismissed.
        CacheTimeTracker.getInstance().setPageFinishedTime(System.currentTimeMillis());
        dismissDialog();
    }

    /**
     * Shows the loading dialog only when one was supplied and the activity is still alive;
     * otherwise it returns silently.
     */
    protected void showDialog() {
        if (this.dialog == null) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        this.dialog.show();
    }

    protected void dismissDialog() {
        if (this.dialog == null) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        this.dialog.dismiss();
    }

    public void setSDKWebView(SDKWebView webView) {
        this.webView = webView;
    }
}
