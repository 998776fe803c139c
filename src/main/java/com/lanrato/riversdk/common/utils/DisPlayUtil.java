/*
 * Reads display sizes and system bar state, converts dp to pixels, and changes how a window uses
 * the bars and the cutout. Real size counts the bars, while display metrics and the visible frame
 * may leave them out. isNavBarVisible relies on that difference. Bar heights come from named
 * framework dimensions, so a missing resource gives 0 rather than an error.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size, system bars and unit conversion.
 */
public class DisPlayUtil {

    /** Converts dp to pixels. */
    public static int toDp(Context context, int dp) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds to 28 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** {width, height} of the whole display in pixels, bars included. */
    public static int[] getRealScreenSize(Activity activity) {
        Point size = new Point();
        // getRealSize counts the system bars, unlike the display metrics used in
        // getScreenResolution.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Returned as width*height, for example "1080*2160"; the app's display metrics may leave
        // out the bar areas.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    private static int getDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // Looks up a system dimension by name in the android package, and gives 0 when this device
        // does not define that name.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static int getStatusHeight(Activity activity) {
        return getDimen(activity, "status_bar_height");
    }

    public static boolean isStatusBarVisible(Activity activity) {
        // Checks only the window's FLAG_FULLSCREEN, so a bar hidden by system UI flags still
        // counts as visible.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getNavBarHeight(Activity activity) {
        // Picks the portrait or landscape size by the current orientation. This is the bar's
        // defined size even while the bar is hidden.
        return getDimen(activity, isScreenPortrait(activity) ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    public static boolean isSupportNavBar(Activity activity) {
        int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the framework's config_showNavigationBar and gives false when the resource is
        // missing.
        return id != 0 && activity.getResources().getBoolean(id);
    }

    /** True when the visible content area leaves room for the navigation bar. */
    public static boolean isNavBarVisible(Activity activity) {
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        int[] real = getRealScreenSize(activity);
        // Example: a real height of 2400 with a visible bottom of 2274 gives true. In landscape, a
        // bar on the right shows up as visible.right below the real width.
        return visible.bottom < real[1] || visible.right < real[0];
    }

    public static void hideNavigationBar(Window window) {
        // Overwrites any system UI flags set earlier on the decor view. With IMMERSIVE_STICKY, a
        // swipe shows the bar briefly, and then it hides again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Lets the window draw into the display cutout (API 28+). */
    public static void adaptDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content reach into the cutout along the short screen edges; below
            // API 28 the window is left unchanged.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
