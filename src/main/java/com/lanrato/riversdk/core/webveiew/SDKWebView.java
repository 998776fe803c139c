/*
 * Sets up a JavaScript-enabled WebView and attaches an SDKWebChromeClient for progress and file
 * picking and an SdkWebViewClient for page handling, with an optional Dialog. The load helpers
 * store the url or HTML as the view's tag before loading. invokeJSMethod builds a javascript: call
 * string, and a fling detector reports vertical swipes through ScrollCallback. The host must
 * forward onActivityResult so the file picker gets its result, and call onDestroy once, while the
 * view is still inside a ViewGroup.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.utils.CacheTimeTracker;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class SDKWebView extends WebView
{
    public static final String TAG = "SDKWebView";
    protected Activity mActivity;
    protected SDKWebChromeClient webChromeClient;
    protected SdkWebViewClient webViewClient;
    /**
     * Null until setWebviewScroolCallback gets a listener; onTouchEvent passes events to it only
     * when it is set.
     */
    protected GestureDetector mGestureDetector;

    protected IExtendView extendView;

    public SDKWebView(Activity activity)
    {
        super(activity);
        init(activity, null, null);
    }

    public SDKWebView(Activity activity, ProgressBar progressBar)
    {
        super(activity);
        init(activity, progressBar, null);
    }

    /**
     * Unlike the ProgressBar, this Dialog goes to the SdkWebViewClient, and the chrome client gets
     * no progress bar.
     */
    public SDKWebView(Activity activity, Dialog progressBar)
    {
        super(activity);
        init(activity, null, progressBar);
    }

    protected void init(Activity activity, ProgressBar progressBar, Dialog dialog)
    {
        // The construction time is recorded before any settings or clients are applied.
        CacheTimeTracker.getInstance().recordTime(System.currentTimeMillis());
        this.mActivity = activity;
        initSetting();
        //设置不显示横向和纵向的滚动条
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        //垂直滚动条覆盖在内容之上
        this.setVerticalScrollbarOverlay(true);

        if (progressBar != null) {
            webChromeClient = new SDKWebChromeClient(activity, progressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(activity);
        }
        // The back references are set before the clients are attached, so either client can reach
        // this view from its first callback.
        webChromeClient.setSDKWebView(this);
        this.setWebChromeClient(webChromeClient);

        if (dialog != null) {
            webViewClient = new SdkWebViewClient(activity, dialog);
        } else {
            webViewClient = new SdkWebViewClient(activity);
        }
        webViewClient.setSDKWebView(this);
        this.setWebViewClient(webViewClient);

        // Runs last, after the clients are installed; it acts only on API 11 to 16.
        removeJavascriptInterfaces(this);
    }

    @SuppressLint("SetJavaScriptEnabled") protected void initSetting()
    {
        WebSettings webSetting = this.getSettings();
        // Remote debugging is switched on only for debuggable builds on KitKat and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure content instead of blocking
            // it all.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //cookie相关设置
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSetting.setDefaultTextEncodingName("UTF-8");
        // 跟js交互设置
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportZoom(true);//缩放使能
        webSetting.setBuiltInZoomControls(true);//启用内置缩放
        webSetting.setUseWideViewPort(true);//支持viewport
        // setDisplayZoomControls needs API 11; the strict comparison applies it from API 12.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webSetting.setDisplayZoomControls(false);//不显示webview缩放按钮
        }
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLoadsImagesAutomatically(true);
    }

    /**
     * From API 21 a flush writes cookies to storage. Older versions need createInstance before
     * getInstance, or getInstance throws.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) private void syncCookie()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(mActivity);
            CookieSyncManager.getInstance().sync();
        }
    }

    public void load(String url)
    {
        // The tag keeps the last requested url; an empty or null url is logged and nothing loads.
        if (StringUtils.isNotEmpty(url)) {
            this.setTag(url);
            this.loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void load(String url, HashMap<String, String> headers)
    {
        if (StringUtils.isNotEmpty(url)) {
            this.setTag(url);
            this.loadUrl(url, headers);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void loadData(String data)
    {
        if (StringUtils.isNotEmpty(data)) {
            this.setTag(data);
            // The HTML itself becomes the tag; with a null base URL, relative links in the data
            // have no page to resolve against.
            this.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    /**
     * 清理页面内容，从父布局移除并销毁WebView
     */
    public void onDestroy()
    {
        // The order matters: hide progress, blank the page, detach from the parent, then release.
        // The cast needs a ViewGroup parent, so a second call or a detached view throws. Nulling
        // the clients afterwards turns later onActivityResult calls into no-ops.
        if (webChromeClient != null) {
            webChromeClient.onDestory();
        }
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        ((ViewGroup) this.getParent()).removeView(this);
        this.removeAllViews();
        this.stopLoading();
        this.getSettings().setJavaScriptEnabled(false);
        this.setWebChromeClient(null);
        this.setWebViewClient(null);
        this.clearHistory();
        this.freeMemory();
        this.clearCache(true);
        this.destroy();
        webChromeClient = null;
        webViewClient = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // The only route by which camera and album results reach the chrome client.
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private static final void removeJavascriptInterfaces(WebView webView)
    {
        try {
            // Removes these three named interfaces only on API 11 to 16; any error is printed and
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * 按照特定的格式调用js中的method并传入参数
     *
     * @param methodName js函数名
     * @param param 传入js函数的参数
     */
    public void invokeJSMethod(String methodName, String param)
    {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + param);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }
        String args = "";
        if (param != null) {
            args = param;
        }
        // param is inserted unquoted, so callers must supply JavaScript syntax: ("show", "'hi'")
        // gives "javascript:show('hi')". On KitKat and above evaluateJavascript runs the same
        // string, where "javascript:" reads as a statement label.
        String url = "javascript:" + methodName + "(" + args + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(url, new ValueCallback<String>() {
                @Override public void onReceiveValue(String value)
                {
                    LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + value);
                }
            });
        } else {
            this.loadUrl(url);
        }
    }

    /**
     * 网页返回键
     */
    public void goBackPage()
    {
        // Does nothing when there is no back history.
        if (canGoBack()) {
            goBack();
        }
    }

    /**
     * 网页前进键
     */
    public void goForwardPage()
    {
        if (canGoForward()) {
            goForward();
        }
    }

    /**
     * 关闭网页
     */
    public void closePage()
    {
        // Closes the whole hosting Activity, not only the page.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 刷新网页
     */
    public void reloadPage()
    {
        reload();
    }

    public void setWebviewScroolCallback(ScrollCallback listener)
    {
        // A null listener keeps any earlier detector rather than removing it.
        if (listener != null) {
            mGestureDetector = new GestureDetector(new ScrollGestureListener(listener));
        }
    }

    protected class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private ScrollCallback listener;

        public ScrollGestureListener(ScrollCallback listener)
        {
            this.listener = listener;
        }

        /**
         * Only vertical travel counts, as start y minus end y. From 500 to 450 is 50 > 20, so
         * onScrollDown fires for a finger moving up; the reverse gives onScrollUp. Multi-touch
         * flings are ignored, and false is always returned, so the fling is never consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (e1 != null && e2 != null) {
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }

                try {
                    if (e1.getY() - e2.getY() > 20) {
                        //上滑
                        if (listener != null) {
                            listener.onScrollDown();
                        }
                        return false;
                    } else if (e1.getY() - e2.getY() < -20) {
                        //下滑
                        if (listener != null) {
                            listener.onScrollUp();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mGestureDetector != null) {
            // When the detector reports an event as handled, the short-circuit skips WebView's own
            // handling of that event.
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public interface ScrollCallback
    {
        /**
         * onScrollUp fires for a downward finger fling and onScrollDown for an upward one.
         */
        void onScrollUp();

        void onScrollDown();
    }

    public void setExtendView(IExtendView extendView)
    {
        // Stored only for getExtendView; nothing in this class reads it.
        this.extendView = extendView;
    }

    public IExtendView getExtendView()
    {
        return extendView;
    }
}
