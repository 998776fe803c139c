/*
 * Lifecycle listener of the GM99 web page Activity that acts at only two points. Activity results
 * are forwarded to SocialShareManager, and on destroy any recorded web operations are reported.
 * All other lifecycle callbacks do nothing.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.activity.ActivityLifecycleListener;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.share.SocialShareManager;

/**
 * GM99网页Activity的生命周期处理：把页面内发起的分享等操作的Activity结果交给分享管理，页面关闭时上报页面操作
 */
public class GM99WebviewActivityPresenter implements ActivityLifecycleListener {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    /**
     * The page's operations recorded while it was open are reported when it closes.
     */
    @Override
    public void onDestroy(Activity activity) {
        // Reports only when something was recorded, so closing a page with no tracked operation
        // makes no report call.
        if (WebOperationTrackManager.getInstance().existOperations()) {
            WebOperationTrackManager.getInstance().reportOperations();
        }
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is passed on whatever its requestCode; nothing here filters by request.
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
