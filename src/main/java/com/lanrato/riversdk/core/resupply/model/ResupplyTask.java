/*
 * Runs one resupply request for a purchase record and reacts to its outcome. execute stores the
 * activity, manager and listener, then scheduleRetry hands one reusable Runnable to ThreadHelper;
 * each run marks the task running, bumps the attempt count, calls setRetry on the record and posts
 * the record's request entity to its URL. Success deletes the saved purchase file, releases the
 * task and removes it from the manager; failure re-adds it to the manager and tries again until
 * the third attempt, when the record is saved to a file and the task is released.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultListener;
import com.lanrato.riversdk.core.resupply.control.QueueManager;
import com.lanrato.riversdk.core.resupply.utils.PurchaseFileUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 封装补单的基本信息
 *
 * Reminder: 此类不再维护
 */
@Deprecated
public class ResupplyTask {
    public static final String TAG = "ResupplyTask";

    /**
     * sendRequest asks the HTTP layer to retry only for MODE_SUBMIT, and startNext re-executes
     * only for MODE_CHECK.
     */
    public static final int MODE_CHECK = 1;
    public static final int MODE_SUBMIT = 2;
    public static final int MODE_FINISH = 3;

    // 补单的数据实体
    private ResupplyPurchaseInfo purchaseInfo;
    // 请求补单的次数 例如：检测3次
    private AtomicInteger attemptCount = new AtomicInteger(0);
    // 补单任务的状态
    private AtomicBoolean running = new AtomicBoolean(false);
    // 补单任务的结果
    private AtomicBoolean succeeded = new AtomicBoolean(false);
    // 默认是提交订单
    private int mode = MODE_SUBMIT;

    // 补单重试的任务
    private Runnable retryRunnable = null;

    private QueueManager manager = null;

    private Activity activity;

    private ResupplyResultListener<JSONObject> callback;


    public ResupplyTask(int mode, ResupplyPurchaseInfo purchaseInfo) {
        this.mode = mode;
        this.purchaseInfo = purchaseInfo;
    }

    public void execute(Activity activity, QueueManager manager) {
        execute(activity, manager, null);
    }

    public void execute(Activity activity, QueueManager manager, ResupplyResultListener<JSONObject> callback) {

        // When the activity is unusable or there is no manager, nothing is stored or scheduled, so
        // the listener never hears back.
        if (!ActivityUtils.isAvailable(activity) || manager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSucceeded() + " times = " + getAttemptCount());

        this.activity = activity;
        this.callback = callback;
        this.manager = manager;

        scheduleRetry();
    }


    /**
     * 执行补单的操作
     */
    private void scheduleRetry() {

        // The runnable is built once and reused for every attempt; release sets it to null, so a
        // later call builds a new one whose sendRequest finds purchaseInfo null and sends nothing.
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    if (running != null) {
                        running.set(true);
                    }
                    if (attemptCount != null) {
                        // Counted before the request goes out, so the first failure sees 1 and the
                        // third sees 3, which onFailure treats as the final attempt.
                        attemptCount.getAndIncrement();
                    }
                    if (purchaseInfo != null) {
                        purchaseInfo.setRetry();
                    }
                    sendRequest();
                }
            };
        }
        ThreadHelper.getInstance().execute(retryRunnable);
    }

    private void sendRequest() {
        // With no URL or request entity, no request is made and neither callback fires, so running
        // stays true and the task is not released.
        if (purchaseInfo == null || !StringUtils.isNotEmpty(purchaseInfo.getUrl())
                || purchaseInfo.getPurchaseRequestEntity() == null) {
            return;
        }

        // 检测补单任务 不需要重试机制
        boolean needRetry = (getMode() == MODE_SUBMIT);

        ResponseCallback<JSONObject> responseCallback = new ResponseCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {


                if (succeeded != null) {
                    succeeded.set(true);
                }
                if (running != null) {
                    running.set(false);
                }

                // 补单成功
                LogHelper.d(TAG, "doRequest callbackSuccess result = " + StringUtils.valueOf(data));

                onSuccess(data);
            }

            @Override
            public void callbackError(String msg) {

                if (succeeded != null) {
                    succeeded.set(false);
                }
                if (running != null) {
                    running.set(false);
                }

                // 补单失败
                LogHelper.d(TAG, "doRequest callbackError error = " + msg);

                onFailure(msg);
            }
        };

        // The request entity is changed in place, so the retry value sent is whatever getRetryTime
        // returns after run's setRetry call.
        purchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(purchaseInfo.getRetryTime()));
        HttpRequestManager.getInstance().postAsync(activity, purchaseInfo.getUrl(), purchaseInfo.getPurchaseRequestEntity(), needRetry,
                responseCallback);
    }

    /**
     * 检测类任务在队列未空时继续执行，否则释放
     */
    private void startNext() {
        // Re-executes with the stored activity and manager but no listener, so a continued check
        // task reports to nobody; every other case releases the task.
        if (getMode() == MODE_CHECK && manager != null && manager.size() > 0) {
            execute(activity, manager);
        } else {
            release();
        }
    }

    private void onSuccess(JSONObject json) {

        // The file name is read before release, because release nulls purchaseInfo and
        // getPurchaseInfo would then return null.
        PurchaseFileUtils.deleteFile(activity.getApplicationContext(), getPurchaseInfo().getFileName());

        release();
        manager.remove(this);
        if (callback != null) {
            callback.onResupplySuccess(json);
        }
    }

    private void onFailure(String msg) {
        // Trace: attempt 1 fails, count 1, re-added and rescheduled; attempt 2, count 2, the same;
        // attempt 3, count 3, the record is saved to file, the task released and the listener gets
        // the last message.
        if (getAttemptCount() == 3) {

            PurchaseFileUtils.saveInfo(activity.getApplicationContext(), getPurchaseInfo());

            release();
            manager.remove(this);
            if (callback != null) {
                callback.onResupplyFailure(msg);
            }
        } else {
            manager.add(this);
            scheduleRetry();
        }
    }


    public Runnable getRetryRunnable() {
        return retryRunnable;
    }


    public int getAttemptCount() {
        if (attemptCount == null) {
            return 0;
        }
        return attemptCount.get();
    }

    public boolean isRunning() {
        if (running == null) {
            return false;
        }
        return running.get();
    }

    public boolean isSucceeded() {
        if (succeeded == null) {
            return false;
        }
        return succeeded.get();
    }

    public int getMode() {
        return mode;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * 释放task的持有的对象
     */
    public void release() {
        retryRunnable = null;
        purchaseInfo = null;
        attemptCount = null;
        succeeded = null;
        running = null;
    }
}
