/*
 * Handles push notifications and game lifecycle events on top of AbstractFirebaseManager. A
 * notification's send id is reported as a click. A received notification bundle is flattened to
 * strings, converted through Gson into a MenuFunctionInfo and run on the UI thread the same way a
 * float menu click is. After a role update the instance token is fetched and uploaded; after
 * entering a server the inherited reportServerCode runs; after login the inherited
 * checkPermissionStatus runs. The showFloatLayer and hideFloatLayer overrides show and dismiss the
 * notification-permission dialog, and server call outcomes are only logged.
 */
package com.lanrato.riversdk.gm99.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.helper.FirebaseHelper;
import com.lanrato.riversdk.core.firebase.manager.AbstractFirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.webparams.BusinessCallUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * GM99的推送与游戏事件：通知点击上报，进服后执行推送内容（与浮层菜单项相同的字段），
 * 角色更新后上报推送token，登录完成后提示开启通知权限
 */
public class GameEventManager extends AbstractFirebaseManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GameEventManager instance;

    /**
     * The dialog built by the last showFloatLayer call, kept so hideFloatLayer can dismiss it; it
     * stays null until the first show.
     */
    private NoticePermissionDialog noticeDialog;

    public static GameEventManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from creating two instances.
        if (instance == null) {
            synchronized (GameEventManager.class) {
                if (instance == null) {
                    instance = new GameEventManager();
                }
            }
        }
        return instance;
    }

    public void onServerEntered(Activity activity) {
        reportServerCode(activity);
    }

    public void onRoleUpdated(Activity activity) {
        // The application context is captured so the asynchronous token callback and the upload do
        // not hold on to the activity.
        final Context context = activity.getApplicationContext();
        FirebaseHelper.getInstance().fetchInstanceToken(context, new FirebaseHelper.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // The upload outcome is only logged; the caller gets no result.
                BusinessCallUtil.uploadTokenToServer(context, token, new LogCallback("uploadTokenToServer"));
            }

            @Override
            public void onFailed(int code, String message) {
                // When the token cannot be fetched, nothing is uploaded.
                LogHelper.w(TAG, "fetchInstanceToken failed: " + code + " " + message);
            }
        });
    }

    public void onLoginReady(Activity activity) {
        checkPermissionStatus(activity);
    }

    @Override
    protected void onSendId(Context context, String sendId) {
        BusinessCallUtil.statisticNotificationClick(context, sendId, new LogCallback("statisticNotificationClick"));
    }

    @Override
    protected void onBundleReceived(final Activity activity, Bundle bundle) {
        Map<String, String> data = new HashMap<>();
        // Every extra is turned into its String.valueOf form, so a null value becomes the text
        // "null" and other values become their toString text.
        for (String key : bundle.keySet()) {
            data.put(key, String.valueOf(bundle.get(key)));
        }
        // The map is turned into JSON and back so Gson fills the MenuFunctionInfo fields that
        // match the bundle keys; Gson drops keys that match no field.
        final MenuFunctionInfo item = gson.fromJson(gson.toJson(data), MenuFunctionInfo.class);
        // The menu action may open views, so it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new presenter handles the item with no menu view, so the item takes the same
                // path as a click on the float menu.
                new FloatViewPresenter().onMenuClick(activity, null, item);
            }
        });
    }

    @Override
    public void showFloatLayer(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog and replaces the field, so hideFloatLayer can only
                // dismiss the latest one.
                noticeDialog = new NoticePermissionDialog.NoticePermissionDialogBuilder()
                        .setOnBtnClickListener(new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                // Confirm opens the system details settings page of this app,
                                // where notifications can be turned on.
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                            }

                            // Cancel takes no action here.
                            @Override
                            public void onCancel() {
                            }
                        }).build(activity);
                noticeDialog.show();
            }
        });
    }

    @Override
    public void hideFloatLayer(Activity activity) {
        // Dismisses only when a dialog was built and is still showing; unlike showFloatLayer, this
        // runs on the calling thread.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    /**
     * Logs the outcome of a server call that nobody waits on, under the given name.
     */
    private static class LogCallback implements ResultCallback<String> {
        private final String name;

        LogCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(int code, String result) {
            LogHelper.i(TAG, name + " success: " + result);
        }

        @Override
        public void onFailure(int code, String msg) {
            LogHelper.w(TAG, name + " failure: " + code + " " + msg);
        }

        @Override
        public void onError(int code, String msg) {
            LogHelper.w(TAG, name + " error: " + code + " " + msg);
        }
    }
}
