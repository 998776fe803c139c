/*
 * Hide target shown at the top centre while the floating button is dragged: a fixed 160 by 60 dp
 * label whose background switches between an idle colour and a highlight colour. The pixel size is
 * computed once from the display density and exposed, so the drag code can test whether the button
 * falls inside it.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 拖动悬浮按钮时显示在屏幕顶部中间的隐藏区域，按钮松手落在其中即隐藏
 */
public class HiddenBar extends FrameLayout {
    private static final int AREA_WIDTH_DP = 160;
    private static final int AREA_HEIGHT_DP = 60;

    private final TextView hideView;
    private final int areaWidth;
    private final int areaHeight;

    public HiddenBar(Activity activity) {
        super(activity);
        // Example: at density 3.0 the area is 480 by 180 px; the int cast drops any fraction.
        float density = getResources().getDisplayMetrics().density;
        areaWidth = (int) (AREA_WIDTH_DP * density);
        areaHeight = (int) (AREA_HEIGHT_DP * density);
        hideView = new TextView(activity);
        hideView.setText(ResourceUtils.getString(activity, "a1_floatview_hide_tip"));
        hideView.setTextColor(Color.WHITE);
        hideView.setGravity(Gravity.CENTER);
        addView(hideView, new FrameLayout.LayoutParams(areaWidth, areaHeight));
        // The bar starts in the idle colour.
        hideBackground();
    }

    /**
     * 总是居中于父布局顶部
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Top-centre gravity is forced whatever the caller passes, but only for FrameLayout
        // params; other types keep their own gravity.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }
        super.setLayoutParams(params);
    }

    public int getHiddenAreaWidth() {
        return areaWidth;
    }

    public int getHiddenAreaHeight() {
        return areaHeight;
    }

    /**
     * 按钮位于隐藏区域内时高亮
     */
    public void showBackground() {
        hideView.setBackgroundColor(Color.parseColor("#CCE53935"));
    }

    public void hideBackground() {
        hideView.setBackgroundColor(Color.parseColor("#99000000"));
    }

    public View getHideView() {
        return hideView;
    }
}
