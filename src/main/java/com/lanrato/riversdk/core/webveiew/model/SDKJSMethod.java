/*
 * Acts as the object a WebView exposes to JavaScript. Page script calls
 * callSDKMethodWithParameters with a method name and a string argument, the call is moved onto the
 * activity's UI thread, and invokeMethod finds the name by reflection and runs it. The activity
 * and WebView are held through weak references, and invokeJSMethod sends calls back to the page
 * through SDKWebView.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * SDKWebView支持的JS
 *
 */
public class SDKJSMethod {

    public static final String TAG = "SDKJSMethod";

    //JS 和 Native 交互设置
    public WeakReference<Activity> mActivityWF = null;
    public WeakReference<WebView> mWebViewWF = null;

    public SDKJSMethod() {
        super();
    }

    public void setActivity(Activity activity) {
        this.mActivityWF = new WeakReference<>(activity);
    }

    /**
     * setActivity must run first; until then mActivityWF is itself null and this dereference
     * throws.
     */
    public Activity getActivity() {
        return mActivityWF.get();
    }

    public void setWebView(WebView webView) {
        mWebViewWF = new WeakReference<>(webView);
    }

    public WebView getWebView() {
        return mWebViewWF.get();
    }

    @JavascriptInterface
    public void close() {

    }

    //export methods to javascript
    @JavascriptInterface
    public void callSDKMethodWithParameters(final String methodName, final String params) {
        if (null == getActivity()) {
            return;
        }
        // Methods marked JavascriptInterface are called on a WebView background thread, so the
        // reflective call is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeMethod(methodName, params);
            }
        });
    }

    public void invokeMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }
        try {
            //根据方法名获取定Method对象，有参，参数为String类型
            Method method = getClass().getDeclaredMethod(methodName, String.class);
            //执行该方法
            method.invoke(this, params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "invokeMethod Exception = " + e);
        }
    }

    public void invokeJSMethod(String methodName, String params) {
        if (null != getWebView()) {
            // Calls are dropped silently when the WebView is gone or is not an SDKWebView.
            if (getWebView() instanceof SDKWebView) {
                ((SDKWebView) getWebView()).invokeJSMethod(methodName, params);
            }
        }
    }
}
