/*
 * A text label that switches between two color schemes to show whether it is selected. The
 * constructor sets padding, centered 13sp text and the text, then starts unselected through
 * setViewSelected, so the colors and the flag always agree. OnTagClickListener is the callback
 * contract for clicks, long clicks, drags and cross clicks on tags, each identified by position.
 */
package com.lanrato.riversdk.core.review.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 可选中的标签
 */
public class TagView extends TextView {
    private boolean isViewSelected;

    public TagView(Context context, String text) {
        super(context);
        // 8dp converted to pixels for the screen density and truncated to int; at density 2.0 this
        // gives 16px left and right and 8px top and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setText(text);
        setViewSelected(false);
    }

    public boolean getIsViewSelected() {
        return isViewSelected;
    }

    /**
     * This is the only place the flag changes, and it repaints the background and text color in
     * the same step, so the look always follows the flag.
     */
    public void setViewSelected(boolean selected) {
        isViewSelected = selected;
        setBackgroundColor(selected ? Color.parseColor("#FF8A00") : Color.parseColor("#EEEEEE"));
        setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }
}
