/*
 * Fetches the Firebase Analytics app instance id asynchronously and sends it as a custom event
 * through RiverDataMonitor, retrying on a dedicated handler thread. Each attempt starts the id
 * fetch and schedules a delayed task. That task increments retryCount and runs the caller's
 * action. reportInstanceId supplies an action that calls the retry method again, so attempts
 * repeat every 10 seconds until reported is set or retryCount reaches MAX_RETRY. A successful
 * upload sets reported, quits the worker thread and removes the pending retry.
 */
package com.lanrato.riversdk.core.firebase;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * instanceId上报
 */

public class AppInstanceIdReporter {

    public static final String LOG_TAG = "AppInstanceIdHelper";

    public static final String EVENT_CUSTOM = "custom_firebase";
    public static final String PARAM_INSTANCE_ID = "instance_id";

    /**
     * Volatile so the guard in reportInstanceIdWithRetry sees an update made from the tracking
     * callback's thread.
     */
    private static volatile boolean reported = false;

    /**
     * The worker thread, its handler and the pending retry task are created lazily and shared by
     * every attempt. They are cleared only after a successful upload.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;
    private static Runnable timeoutTask;
    private static final int RETRY_DELAY_MS = 10000;
    /**
     * Incremented only by the delayed task on the worker thread. Example: attempts run at counts
     * 0, 1 and 2. When the count reaches 3, the next call returns at the guard, so there are at
     * most three attempts.
     */
    public static volatile int retryCount = 0;
    public static final int MAX_RETRY = 3;

    /**
     * 带重试的实例ID获取与上报方法
     *
     * @param context 上下文（用于初始化 Firebase）
     * @param taskAction 重试时执行的任务
     */
    public static void reportInstanceIdWithRetry(Context context,final Runnable taskAction) {
        // 防御：上下文为空，或已上报完成，或已达到最大重试次数，直接返回
        if (context == null || isReported() || retryCount >= MAX_RETRY) {
            return;
        }

        // The thread is created once and reused across retries. After a successful upload it is
        // null again, but reported is then true, so the guard returns before reaching this point.
        if (workerThread == null) {
            workerThread = new HandlerThread("Report-AppInstanceId-Thread");
            workerThread.start();

            workerHandler = new Handler(workerThread.getLooper());
        }

        LogHelper.i(LOG_TAG, "report instanceId try index:" + retryCount);
        // 异步获取 Firebase App Instance ID
        FirebaseAnalytics.getInstance(context).getAppInstanceId()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed fetch is ignored here. The delayed task scheduled below still fires
                    // and starts the next attempt.
                    if (task.isSuccessful()) {
                        final String instanceId = task.getResult();
                        uploadInstanceId(context, instanceId);

                        LogHelper.i(LOG_TAG,
                                "get firebase instance id[user_pseudo_id]:" + instanceId);

                    }
                }
            });

        // 安排定时检查和重试
        if (workerHandler != null) {
            // timeoutTask is replaced on every attempt, so only the most recently scheduled retry
            // can be removed on success.
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The count is raised before the action runs, so the guard in the next call
                    // already sees the new value.
                    retryCount++;
                    taskAction.run();
                }
            };
            // The retry is scheduled whether or not the fetch succeeds. If the upload succeeded in
            // the meantime, the next call exits at the guard.
            workerHandler.postDelayed(timeoutTask, RETRY_DELAY_MS);
        }
    }

    /**
     * Entry point. The anonymous Runnable passes itself as the retry action, so one Runnable
     * drives the whole chain of attempts.
     */
    public static void reportInstanceId(final Context context) {
        reportInstanceIdWithRetry(context,new Runnable() {
            @Override
            public void run() {
                //注意，这里this不指向AppInstanceIdReporter.class而指向 Runnable,所以不能替换
                reportInstanceIdWithRetry(context,this);
            }
        });
    }

    /**
     * Sends the id under the key instance_id in event custom_firebase, through the analytics
     * provider chosen with withAnalytics and with public data turned off.
     */
    private static void uploadInstanceId(Context context,final String instanceId) {
        if (context == null) {
            return;
        }

        Map<String, Object> extralParmMaps = new HashMap<>();
        extralParmMaps.put(PARAM_INSTANCE_ID, instanceId);
        RiverDataMonitor.getInstance()
        .withAnalytics(AnalyticsProvider.APPSFLYER)
        .needPublicData(false)
                .trackEvent(EVENT_CUSTOM, extralParmMaps, new AdCallback() {
            @Override
            public void onEventTrackSuccess(Map<String, String> resultInfo) {

                LogHelper.i("---onTrackingRequestSuccess:" + instanceId);
                // Setting the flag stops any further attempts at the guard.
                AppInstanceIdReporter.setReported(true);

                // Cleanup runs only when quit() succeeds. The fields are then nulled so that a
                // later call would build a fresh thread.
                if (workerThread != null && workerThread.quit()) {
                    workerThread = null;

                    if (timeoutTask != null) {
                        workerHandler.removeCallbacks(timeoutTask);
                    }
                    timeoutTask = null;
                    workerHandler = null;
                }
            }

            @Override
            public void onEventTrackFailure(Map<String, String> resultInfo) {
                // A tracking failure is only logged. The already scheduled retry makes the next
                // attempt.
                LogHelper.i("---onTrackingRequestFailure reason:" + resultInfo.get("msg"));
            }
        });

    }

    public static boolean isReported() {
        return reported;
    }

    /**
     * Synchronized writer for the volatile flag.
     */
    public synchronized static void setReported(boolean reported) {
        AppInstanceIdReporter.reported = reported;
    }
}
