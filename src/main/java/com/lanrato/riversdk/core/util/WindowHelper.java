/*
 * Applies window adjustments that the SDK data bundle can switch off: hiding the navigation bar,
 * fitting the display cutout, and moving a view away from the cutout. Each flag defaults to true
 * when the bundle lacks it.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.model.SdkInformation;

public class WindowHelper {
    public WindowHelper() {
    }

    public static void hideNavigationBar(Window window) {
        if (SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.HideNavigationBar", true)) {
            DisPlayUtil.hideNavigationBar(window);
        }

    }

    public static void adaptCutout(Window window) {
        if (SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.AdaptCutout", true)) {
            DisPlayUtil.adaptDisplayCutoutMode(window);
        }

    }

    /**
     * On API 28 and above, sets the content background to color and, each time insets are applied,
     * sets view's margins to the cutout's safe insets so it clears the cutout while the colored
     * area fills the gap. view must sit in a FrameLayout, since its layout params are cast to
     * FrameLayout.LayoutParams.
     */
    public static void applyCutoutPadding(final Activity activity, final View view, int color) {
        if (SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.AdaptCutout", true)) {
            if (Build.VERSION.SDK_INT >= 28) {
                Window window = activity.getWindow();
                DisPlayUtil.adaptDisplayCutoutMode(window);
                FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
                content.setBackgroundColor(color);
                window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        if (insets != null) {
                            DisplayCutout rect = insets.getDisplayCutout();
                            if (rect != null) {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                                params.leftMargin = rect.getSafeInsetLeft();
                                params.rightMargin = rect.getSafeInsetRight();
                                params.topMargin = rect.getSafeInsetTop();
                                params.bottomMargin = rect.getSafeInsetBottom();
                                view.setLayoutParams(params);
                            }
                        }

                        // Consumes the system window insets so they are not passed further down
                        // the view tree.
                        return insets.consumeSystemWindowInsets();
                    }
                });
            }

        }

    }

    public static void applyCutoutPadding(Activity activity, View view) {
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        applyCutoutPadding(activity, view, -1);
    }
}
