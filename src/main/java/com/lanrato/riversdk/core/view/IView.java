/*
 * Content view owned by a host Activity, which forwards its lifecycle, activity results, new
 * intents and back presses to these hooks. Every hook is empty by default, so a subclass overrides
 * only what it needs. mActivity is the Activity passed to the constructor, which also serves as
 * the view's Context.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

/**
 * Activity承载的内容view，Activity的生命周期由宿主Activity转发进来
 */
public abstract class IView extends FrameLayout {

    protected Activity mActivity;

    public IView(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }
}
