/*
 * Closes an Activity or steps a WebView back: handleBack walks back through the WebView history
 * while there is any, and finishes the Activity only when there is none or no WebView is given.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.webkit.WebView;

public class ActivityFinisher {
    /**
     * Activity销毁监听器
     */
    public interface OnFinishedListener {
        void onFinished(String action, String result);
    }

    public void finishActivity(Activity activity) {
        // Skipping an Activity that is already finishing keeps repeated back presses from calling
        // finish twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void handleBack(Activity activity, WebView webView) {
        if (webView == null) {
            finishActivity(activity);
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finishActivity(activity);
            }
        }
    }
}
