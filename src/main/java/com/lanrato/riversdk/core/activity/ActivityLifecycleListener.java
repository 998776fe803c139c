/*
 * Mirrors the Activity lifecycle callbacks, each given the activity, plus onActivityResult with
 * the request code, result code and returned Intent.
 */
package com.lanrato.riversdk.core.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * SDK界面把自己的生命周期转给presenter
 */
public interface ActivityLifecycleListener {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
