/*
 * Base for the SDK's dialogs: both constructors apply the SDK default locale to the context before
 * a subclass inflates its layout, and show() wraps the platform show with focus and system-bar
 * handling. show() makes the window non-focusable, locks font scaling through ResourceUtils, calls
 * Dialog.show, hides the navigation bar, clears the flag again and reports the display to
 * RiverDataMonitor. Subclasses use the protected helpers to fill the screen or dim what lies
 * behind the window.
 */
package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.SdkUtil;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // The default style is looked up by name at runtime instead of through a generated R
        // field.
        super(context, ResourceUtils.getStyleId(context, "r1_dialog_style"));
        applyConfig();
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        applyConfig();
    }

    /**
     * 设置为全屏显示
     */
    protected void fullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The decor view's own padding is zeroed so MATCH_PARENT content reaches the window edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    /**
     * 设置Dialog的背景透明度
     *
     * @param alpha 背景变暗程度，取值0~1
     */
    protected void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount only takes effect while FLAG_DIM_BEHIND is set; 0 leaves the background
        // unchanged and 1 makes it fully dark, so the 0.4 used by subclasses darkens it partly.
        lp.dimAmount = alpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        //在 show 之前设置窗口不可获取焦点
        focusNotAle(getWindow());
        //禁止字体随系统设置变化
        Resources res = getContext().getResources();
        ResourceUtils.forbidFontChange(getContext(), res);

        // The window is added while non-focusable, and the navigation-bar flags are set before
        // clearFocusNotAle lets it take focus.
        super.show();

        hideNavigationBar(getWindow());
        clearFocusNotAle(getWindow());
        RiverDataMonitor.getInstance().trackUIShow(this);
    }

    private void applyConfig() {
        SdkUtil.applySdkLocaleDefault(getContext());
    }

    private void focusNotAle(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void clearFocusNotAle(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void hideNavigationBar(final Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The listener reapplies the full flag set whenever the system changes UI visibility, so
        // bars revealed by a user gesture are hidden again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                // KitKat and later get IMMERSIVE_STICKY; older versions get LOW_PROFILE instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }

                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        });
    }
}
