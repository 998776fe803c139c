/*
 * Turns Android activity lifecycle callbacks into app-level foreground and background signals for
 * an AppStatusListener. onActivityStarted and onActivityStopped keep a count of started
 * activities, and they skip the stop/start pair caused by a configuration change.
 * onActivityResumed fires onForeground once a switch is pending and the screen is interactive.
 * onActivityStopped fires onBackground when the count drops to zero. Android delivers these
 * lifecycle callbacks on the main thread, which is where the plain fields are updated.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * App生命周期回调
 */
public class RiverDataLifeCallback implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "RiverDataLifeCallback";

    /**
     * Receives both transitions and is never null-checked, so the constructor argument must be
     * non-null.
     */
    private AppStatusListener mAppStatusListener;

    /**
     * Number of started activities, not counting one in a configuration change; reaching zero in
     * onActivityStopped means the app went to the background.
     */
    private int foregroundActivityCount = 0;
    //屏幕旋转会导致销毁一个Activity，并且马上创建一个Activity，填充此变量，防止调用onForeground和onBackground
    private boolean isChangingConfigActivity = false;
    /**
     * Set when an activity starts while the app is not marked foreground. It stays set until a
     * resume happens on an interactive screen, so the foreground event is delayed rather than
     * lost.
     */
    private boolean willSwitchToForeground = false;
    /**
     * True from the onForeground call until the next onBackground call.
     */
    private boolean isForegroundNow = false;
    //标记是否为app启动后的首次切到前台
    private boolean isLaunch = true;

    public interface AppStatusListener {
        void onForeground(boolean isLaunch);

        void onBackground();

    }

    public RiverDataLifeCallback(AppStatusListener appStatusListener) {
        this.mAppStatusListener = appStatusListener;
        LogHelper.i(TAG, "RiverDataLifeCallback init thread id=" + Thread.currentThread());
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivityCreated" + getActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogHelper.d(TAG, "onActivityStarted " + getActivityName(activity));
        // A pending switch is armed either when the first activity starts or when activities are
        // still counted but the app was never reported foreground.
        if (foregroundActivityCount == 0 || !isForegroundNow) { // 由锁屏状态切到前台的情况下可能会出现foregroundCount>0
            willSwitchToForeground = true;
        }
        // Pairs with onActivityStopped: the stop of a rotating activity skipped the decrement, so
        // the start of its replacement skips the increment and the count is unchanged.
        if (isChangingConfigActivity) {
            isChangingConfigActivity = false;
            return;
        }
        foregroundActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.d(TAG, "onActivityResumed " + getActivityName(activity));
        // If the screen is not interactive, no event fires and willSwitchToForeground stays true,
        // so a later resume reports it.
        if (willSwitchToForeground && isInteractive(activity)) { // 屏幕是否是锁屏或者解锁状态
            isForegroundNow = true;
            LogHelper.d(TAG, "switch to foreground");
            // isLaunch is true only for the first onForeground call made by this object.
            mAppStatusListener.onForeground(isLaunch);
            isLaunch = false;
        }
        // Clears the pending flag only once the app is foreground, so a resume on a
        // non-interactive screen keeps it pending.
        if (isForegroundNow) {
            willSwitchToForeground = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogHelper.d(TAG, "onActivityPaused " + getActivityName(activity));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogHelper.d(TAG, "onActivityStopped " + getActivityName(activity));
        // Configuration change: leave the count alone and flag the start that follows.
        if (activity.isChangingConfigurations()) {
            isChangingConfigActivity = true;
            return;
        }
        foregroundActivityCount--;
        if (foregroundActivityCount == 0) {
            isForegroundNow = false;
            mAppStatusListener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogHelper.d(TAG, "onActivitySaveInstanceState " + getActivityName(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogHelper.d(TAG, "onActivityDestroyed " + getActivityName(activity));
    }

    /**
     * API 20 and later use isInteractive; older versions fall back to isScreenOn.
     */
    private boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 20) {
            return powerManager.isInteractive();
        } else {
            //noinspection deprecation
            return powerManager.isScreenOn();
        }
    }

    private String getActivityName(Activity activity) {
        return activity.getClass().getCanonicalName();
    }

}
