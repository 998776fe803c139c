/*
 * Manages floating overlay views through the application's WindowManager: it builds window
 * LayoutParams whose type depends on the API level, and it adds, updates and removes views. It
 * also checks for overlay permission, shows ApplyPermissionDialog to ask for it, and opens the
 * system settings screen through OverlayPermissionHelper. The window manager is fetched once in
 * the constructor and reused by every view call.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.permission.overlay.OverlayPermissionHelper;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

/**
 * 用于生成显示悬浮信所需要的各种参数
 */
@Deprecated
public class FloatViewHelper {
    public final static String TAG = FloatViewHelper.class.getSimpleName();

    private WindowManager windowManager;

    public FloatViewHelper(Context context) {
        // Uses the application context, so the helper does not hold on to an Activity.
        getWindowManager(context.getApplicationContext());
    }

    /**
     * Fetched lazily and cached; after the constructor runs, later calls return the same instance.
     */
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public WindowManager.LayoutParams createDefaultLayoutParams(int width, int height) {
        return createLayoutParams(width, height, Gravity.LEFT | Gravity.TOP);
    }

    /**
     * Window type by API level: 26 and above use TYPE_APPLICATION_OVERLAY, 25 uses TYPE_PHONE, 18
     * to 24 use TYPE_TOAST, and below 18 use TYPE_PHONE.
     */
    public WindowManager.LayoutParams createLayoutParams(int width, int height, int gravity) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        //弹窗窗口的属性
        // type: 值为窗口的类型，它还决定了z-order
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            //面向不能出现在应用程序窗口之上的窗口（TYPE_APPLICATION_PANEL不可以），
            // 但是要处于 Status Bar 之下。例如手机的电话窗口就属于这种类型。
        }

        //注意，Flag的值是根据具体情况设置的
        layoutParams.format = PixelFormat.RGBA_8888;
        //FLAG_NOT_FOCUSABLE,默认可聚焦，但是这里不可聚焦
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE /* FLAG_NOT_FOCUSABLE:
                                                让容器内的除EditText以外的区域无焦点
                                                让分发给它的事件ACTION_BACK以外的按键事件都分发给
                                                其他能处理的容器或者Activity*/
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // An alpha of 1 makes the whole window fully opaque.
        layoutParams.alpha = 1;
        layoutParams.gravity = gravity;//将定位设置为传入的gravity
        layoutParams.width = width;
        layoutParams.height = height;
        //以屏幕左上角为原点
        layoutParams.x = 0; //设置X方向上的偏移量
        layoutParams.y = 0; //设置Y方向上的偏移量
        // The title is the decimal string of the android.R.attr.type resource constant, not of the
        // window type chosen above.
        layoutParams.setTitle(String.valueOf(android.R.attr.type));
        return layoutParams;
    }

    /**
     * Null arguments make this a silent no-op, and failures such as a missing overlay permission
     * are logged instead of thrown.
     */
    public void addView(View contentView, WindowManager.LayoutParams layoutParams) {
        if (contentView == null || layoutParams == null) {
            return;
        }
        try {
            if (windowManager != null) {
                windowManager.addView(contentView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "addView error : " + e.getMessage());
        }
    }

    /**
     * If updating fails, for example because the view is not attached yet, it falls back to adding
     * the view and updating again; exceptions from that fallback propagate to the caller.
     */
    public void updateView(View child, WindowManager.LayoutParams layoutParams) {
        if (child == null || layoutParams == null) {

            return;
        }
        try {
            windowManager.updateViewLayout(child, layoutParams);
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.e(TAG, "updateLayout error : " + e.getMessage());

            windowManager.addView(child,layoutParams);
            windowManager.updateViewLayout(child, layoutParams);
        }
    }

    /**
     * Below API 25 permission is assumed to be granted; a failed check counts as not granted.
     */
    public boolean hasOverlayPermission(Context context) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                hasPermission = OverlayPermissionHelper.hasPermission(context, context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, "hasPermission error:" + e);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * The Activity is needed to host the dialog, and the button results go to dialogCallback.
     */
    public void showPermissionDialog(Activity activity, String content, String cancelText, String confirmText, DialogCallback dialogCallback) {
        new ApplyPermissionDialog.Builder()
                .setCancelText(cancelText)
                .setComfirmText(confirmText)
                .setContent(content)
                .setOnBtnClickListener(dialogCallback)
                .build(activity)
                .show();
    }

    /**
     * Failures to open the settings screen are swallowed, so callers get no signal that it failed.
     */
    public void openOverlaySettings(Context context) {
        try {
            OverlayPermissionHelper.openPermissionSettings(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView(View child) {
        if (child == null) {
            return;
        }
        if (windowManager != null) {
            // removeViewImmediate detaches the view synchronously; the view must have been added
            // through this window manager first.
            windowManager.removeViewImmediate(child);
        }
    }
}
