/*
 * Runs the older resupply flow around one process-wide instance that owns a QueueManager of
 * ResupplyTask objects and the most recent ResupplyCallback. Stored purchases are loaded from
 * PurchaseFileUtils into the queue, either directly or on a ThreadHelper background thread. The
 * in-game path shows a prompt on the UI thread only when the queue is non-empty, and on confirm it
 * pops and executes queued tasks until none are left. The purchase path replaces the callback,
 * empties the queue, puts the new purchase at the head and saves it. On confirm it drains the
 * queue with a result listener whose failures lead to the contact-service error dialog. Because
 * the callback field is shared, a later startPurchaseResupply call changes where results of
 * earlier tasks are reported.
 */
package com.lanrato.riversdk.core.resupply.control;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultListener;
import com.lanrato.riversdk.core.resupply.utils.PurchaseFileUtils;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * @desc 补单管理器
 */
@Deprecated
public class ResupplyManager {

    public static final String TAG = "ResupplyManager";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * threads that skip the synchronized block.
     */
    private volatile static ResupplyManager instance;

    private QueueManager queue = new QueueManager();

    /**
     * Set only by startPurchaseResupply and read by the dialog and task listeners; when it is
     * null, the task and error-dialog listeners finish the activity instead of reporting.
     */
    private ResupplyCallback<JSONObject> resupplyCallback;

    private ResupplyManager() {}

    public static ResupplyManager getInstance() {
        if (instance == null) {
            synchronized (ResupplyManager.class) {
                if (instance == null) {
                    instance = new ResupplyManager();
                }
            }
        }

        return instance;
    }

    /**
     * 恢复本地存储任务到队列中
     * @param context 上下文
     */
    public void restorePending(Context context) {
        // Each saved purchase becomes a task appended at the tail with first argument 1, in the
        // order the file utility returns them; a null or empty list adds nothing.
        List<ResupplyPurchaseInfo> infoList = PurchaseFileUtils.getAllPurchaseInfo(context);
        if (infoList != null && infoList.size() > 0) {
            for (ResupplyPurchaseInfo info : infoList) {
                ResupplyTask queueTask = new ResupplyTask(1,info);
                queue.add(queueTask);
            }
        }
    }

    public void restorePendingAsync(final Context context) {
        // Resolved before posting so the background job holds the application context rather than
        // the caller's, which may be an activity.
        final Context appContext = context.getApplicationContext();
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                restorePending(appContext);
            }
        });
    }

    /**
     * 添加购买补单任务到队列中
     * 以插队的方式添加到头部
     * 同时本地存储订单信息
     * @param context 上下文
     * @param info 补单信息
     *
     */
    private void enqueuePurchaseResupply(Context context, ResupplyPurchaseInfo info) {
        if (info != null && queue != null) {

            // 插队到头部
            ResupplyTask task = new ResupplyTask(2, info);
            queue.insertAt(task, 0);

            // Persisted after queuing, and the save itself runs on a background thread, so the
            // task may already execute before the file write finishes.
            savePurchase(context.getApplicationContext(),info);
        }

    }

    public void savePurchase(final Context context, final ResupplyPurchaseInfo info) {
        ThreadHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getApplicationContext is called again here, so callers may pass either an
                // activity or an application context.
                PurchaseFileUtils.saveInfo(context.getApplicationContext(), info);
            }
        });
    }

    /**
     * 游戏内补单入口
     * @param activity 上下文
     */
    public void checkInGameResupply(final Activity activity) {
        // Does nothing for an invalid activity; otherwise the dialog is built on the UI thread,
        // and any exception is only printed.
        if (ActivityUtils.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        showInGameDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void showInGameDialog(final Activity activity) {

        // An empty queue means there is nothing to resupply, so no prompt is shown.
        if (queue == null || queue.size() <= 0 || !ActivityUtils.isActivityValid(activity)) {
            return;
        }


        LogHelper.e(TAG, "show dialog");

        ResupplyDialog dialog = new ResupplyDialog(activity);
        dialog.setCanceled(false)
                .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, new DialogCallback() {
            @Override
            public void onConfirm() {
                doInGameResupply(activity);
            }

            // Declining leaves every task in the queue for a later check.
            @Override
            public void onCancel() {

            }
        }).show();
    }

    private void doInGameResupply(Activity activity) {
        if (queue != null) {
            // size is rechecked each pass, so the loop runs until the queue is empty, including
            // any task added while an earlier one executes; each task is handed the queue itself.
            while (queue.size() > 0) {
                LogHelper.i(TAG, "doReInGameResupply queue size = " + queue.size());

                ResupplyTask task = queue.pop();
                task.execute(activity, queue);
            }
        }

    }

    /**
     * 开启补单任务
     * @param activity 上下文
     * @param info 补单信息
     * @param callback 补单回调
     */
    public void startPurchaseResupply(final Activity activity, final ResupplyPurchaseInfo info, ResupplyCallback<JSONObject> callback) {
        // Stored before the activity check, so even when the activity is invalid and nothing is
        // shown, this call still replaces the callback used by any task still running.
        this.resupplyCallback = callback;
        if (ActivityUtils.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showPurchaseDialog(activity, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyFailure(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void showPurchaseDialog(final Activity activity, ResupplyPurchaseInfo info) {
        // 清除队列
        queue.clear();
        // 插队到第一个补单
        enqueuePurchaseResupply(activity,info);

        // 显示对话框
        if (ActivityUtils.isActivityValid(activity)) {
            // The task was queued and saved before this check, so with an invalid activity the
            // purchase stays queued with no prompt shown.
            ResupplyDialog dialog = new ResupplyDialog(activity);
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, new DialogCallback() {
                @Override
                public void onConfirm() {
                    doPurchaseResupply(activity);
                }

                @Override
                public void onCancel() {
                    // 用户点击取消
                    if (resupplyCallback != null) {
                        resupplyCallback.onResupplyCancel();
                    }
                }
            }).show();
        }
    }

    private void doPurchaseResupply(final Activity activity) {
        if (queue != null) {
            while (queue.size() > 0) {
                LogHelper.i(TAG, "doPurchaseResupply queue size = " + queue.size());
                ResupplyTask task = queue.pop();
                // Each task gets its own listener, but all of them report to the shared callback
                // field, so with several queued tasks the callback can be called once per task.
                task.execute(activity, queue, new ResupplyResultListener<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject data) {
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplySuccess(data);
                        } else {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }

                    @Override
                    public void onResupplyFailure(String errorMessage) {
                        // Failures are not reported directly; they go through the error dialog,
                        // which reports only after the user picks a button.
                        handleResupplyError(activity, errorMessage);
                    }

                    @Override
                    public void onResupplyCancel() {
                        // 用户点击取消
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyCancel();
                        } else {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }
                });
            }
        }

    }

    public void handleResupplyError(final Activity activity, final String message) {
        // A valid activity gets the error dialog on the main thread, and if building it throws,
        // the failure is reported with the original message. An invalid activity reports the
        // failure at once, and with no callback nothing happens.
        if (ActivityUtils.isActivityValid(activity)) {
            ThreadHelper.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showErrorDialog(activity, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resupplyCallback != null) {
                            resupplyCallback.onResupplyFailure(message);
                        }
                    }
                }
            });
        } else if (resupplyCallback != null) {
            resupplyCallback.onResupplyFailure(message);
        }
    }

    private void showErrorDialog(final Activity activity, final String message) {
        if (ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            // Confirm asks the callback to contact support, and the retry-later button reports the
            // original failure message; without a callback, both buttons finish the activity.
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                            new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            if (resupplyCallback != null) {
                                resupplyCallback.onContactService();
                            } else {
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (resupplyCallback != null) {
                                resupplyCallback.onResupplyFailure(message);
                            } else {
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    }).show();

        }
    }



}
