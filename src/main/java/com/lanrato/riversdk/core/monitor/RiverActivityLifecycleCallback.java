/*
 * Reports a UI show for an activity every time it resumes, so returning to an activity reports it
 * again; every other lifecycle step is ignored. It has no effect until registered through
 * Application.registerActivityLifecycleCallbacks.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 页面展示打点：每个Activity进入前台时上报UI展示
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Filtering by the ignore list happens inside trackUIShow, not here.
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
