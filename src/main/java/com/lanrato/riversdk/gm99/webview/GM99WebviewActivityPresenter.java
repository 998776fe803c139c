package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.activity.ActivityLifecycleListener;
import com.lanrato.riversdk.core.share.SocialShareManager;

/**
 * GM99网页Activity的生命周期处理：把页面内发起的分享等操作的Activity结果交给分享管理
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

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
