/*
 * Asks the player to confirm leaving the game through a ConfirmDialog built from three localized
 * strings. show() does nothing, and calls no callback, unless the activity is valid and the
 * current activity is in the foreground. Either button dismisses the dialog and passes a result
 * code to the callback; confirm then ends the process half a second later.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;

/**
 * @Desc 退出确认对话框
 */
public class ExitDialog {

    /**
     * Shared instance used only as the source object for RiverDataMonitor tracking; the class
     * holds no other state.
     */
    private static ExitDialog instance = new ExitDialog();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Activity activity, final SDKCallback sdkCallback) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (!RiverSDKApplicationProxy.currentActivityInForeground()) {
            return;
        }

        RiverDataMonitor.getInstance().trackUIShow(instance);

        String text = ResourceUtils.getString(activity, "r1_sdk_exit_game_text");
        String cancelText = ResourceUtils.getString(activity, "r1_sdk_exit_game_cancel");
        String confirmText = ResourceUtils.getString(activity, "r1_sdk_exit_game_confirm");

        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(text).setCancelButton(cancelText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);

                handleChoice(activity, dialog, v, -1, sdkCallback);

            }
        }).setConfirmButton(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);

                handleChoice(activity, dialog, v, 1, sdkCallback);

                exitApp();
            }
        });

        dialog.setDialogCancelable(false);
        dialog.showDialog();
    }

    /**
     * action is -1 for cancel and 1 for confirm; the callback receives it with an empty map, and a
     * null callback is skipped.
     */
    private static void handleChoice(Activity activity, ConfirmDialog dialog, View view, int action, SDKCallback sdkCallback) {
        // 先清除按钮上记录的点击时间戳标记
        view.setTag(ResourceUtils.getResourceId(activity, "river_data_monitor_tag_view_onclick_timestamp"), "");
        // 主动触发click事件
        RiverDataMonitor.getInstance().trackViewClick(instance, view);

        dialog.dismissDialog();
        if (sdkCallback != null) {
            sdkCallback.onResult(action, new HashMap<>(4));
        }
    }

    /**
     * 退出App
     */
    private static void exitApp() {
        // Posted to the main looper with a 500 ms delay, so System.exit runs only after the
        // current click handler, including handleChoice and its callback, has returned.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
         }, 500L);
    }

}
