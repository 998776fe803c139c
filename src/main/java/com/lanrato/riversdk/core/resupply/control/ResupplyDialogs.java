/*
 * Shows three fixed resupply prompts (purchase, in-game and contact-service), each as a
 * ResupplyDialog that cannot be cancelled. Each public entry posts its work to the main thread
 * through ThreadHelper and forwards to a private method that builds and shows the dialog, so
 * callers may invoke it from any thread. When the activity is no longer valid, the listener gets
 * onCancel instead of a dialog. Any exception raised while building or showing is caught and
 * passed to the listener's onError.
 */
package com.lanrato.riversdk.core.resupply.control;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyDialogListener;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

/**
 * 补单对话框
 */
public class ResupplyDialogs {
    /**
     * 购买流程补单 提示对话框
     */
    public static void showPurchaseResupplyDialog(final Activity activity, final ResupplyDialogListener listener) {
        // Runs later on the main thread, so this method returns before the dialog exists, and the
        // activity check happens at that later moment rather than now.
        ThreadHelper.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showPurchaseDialogNow(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Declared with DialogCallback, so it receives the ResupplyDialogListener as its parent type;
     * onError is reached only from the catch in the caller, never from here.
     */
    private static void showPurchaseDialogNow(Activity activity, DialogCallback listener) {
        if(ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity,"r1_sdk_purchase_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener)
                    .show();
        } else {
            listener.onCancel();
        }
    }


    public static void showInGameResupplyDialog(final Activity activity, final ResupplyDialogListener listener) {
        ThreadHelper.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showInGameDialogNow(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    private static void showInGameDialogNow(Activity activity, ResupplyDialogListener listener) {
        if(ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            // Unlike the other two dialogs, the content is passed as a looked-up string rather
            // than a string resource id.
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener)
                    .show();
        } else {
            listener.onCancel();
        }
    }


    public static void showContactServiceDialog(final Activity activity, final ResupplyDialogListener listener) {
        ThreadHelper.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showContactServiceDialogNow(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    private static void showContactServiceDialogNow(Activity activity, ResupplyDialogListener listener) {
        if(ActivityUtils.isActivityValid(activity)) {
            ResupplyDialog dialog = new ResupplyDialog(activity);
            // The only dialog here with two button labels: confirm carries the contact-service
            // label and the second button the retry-later label, and both report through the same
            // listener.
            dialog.setCanceled(false)
                    .setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips"))
                    .setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"),
                            ResourceUtils.getStringId(activity, "r1_sdk_retry_later"),
                            listener)
                    .show();
        } else {
            listener.onCancel();
        }
    }
}
