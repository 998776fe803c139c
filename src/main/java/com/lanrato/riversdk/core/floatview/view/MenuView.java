/*
 * Shows a menu inflated from a layout; addMenuChild appends one inflated item per entry, with an
 * icon loaded by Glide, a name label and an optional red-point badge. Each item is tagged with its
 * name and uses this view as its click listener. A click is reported to RiverDataMonitor, hides
 * that item's badge and is then passed to OnMenuItemClickListener, which can read the item's name
 * from the clicked view's tag.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class MenuView extends FrameLayout implements View.OnClickListener {

    public static final String TAG                 = MenuView.class.getSimpleName();

    public static final String RED_POINT           = "RED_POINT";

    private Context               mContext;
    private ViewGroup             mContentView;
    private OnMenuItemClickListener mListener;

    public MenuView(Context context, OnMenuItemClickListener listener) {
        super(context);

        mContext  = context;
        mListener = listener;

        initView();
    }

    private void initView() {
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);

        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The content view is added with no layout params of its own; the MATCH_PARENT params
        // apply to this MenuView itself.
        addView(mContentView);
        setLayoutParams(layoutParams);
    }

    public void addMenuChild(String iconUrl, String name, boolean isRedPoint) {
        LogHelper.i(TAG,"addMenuChild url = " + iconUrl + " tag = " + name + " isAddedRP = " + isRedPoint);
        if (mContentView != null) {
            // Items are appended after any children the inflated menu layout already has, and both
            // levels are invalidated to request a redraw.
            mContentView.addView(buildMenuItem(iconUrl, name, isRedPoint));
            mContentView.invalidate();
            invalidate();
        }
    }

    private View buildMenuItem(String url, String name, boolean isAddedRedPoint) {
        ViewGroup menuItemView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu_item"), null);

        ImageView iv_red_point = (ImageView) menuItemView.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        // The RED_POINT tag lets setRedPointState find the badge later with findViewWithTag,
        // without keeping a reference.
        iv_red_point.setTag(RED_POINT);
        ImageView iv_icon = (ImageView) menuItemView.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView  tv_name = (TextView) menuItemView.findViewById(ResourceUtils.getResourceId(mContext, "tv_name"));

        Glide.with(mContext.getApplicationContext()).load(url).into(iv_icon);

        tv_name.setText(name);
        if (isAddedRedPoint) {
            iv_red_point.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space reserved in the item layout.
            iv_red_point.setVisibility(INVISIBLE);
        }

        menuItemView.setTag(name);
        menuItemView.setOnClickListener(this);

        return menuItemView;
    }

    /**
     * Counts every child of the content view, including any supplied by the menu layout itself,
     * not only added items.
     */
    public int getMenuItemCount() {
        return mContentView.getChildCount();
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    private void setRedPointState(View child) {
        if (child == null && !(child instanceof ViewGroup)) {
            return;
        }

        ViewGroup itemView = (ViewGroup) child;
        View redPoint = itemView.findViewWithTag(RED_POINT);
        // Nothing in this class shows a badge again after a click hides it.
        if (redPoint != null && redPoint.getVisibility() == VISIBLE) {
            redPoint.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        setRedPointState(v);

        if (mListener != null) {
            mListener.onMenuItemClick(v);
        }
    }

    public interface OnMenuItemClickListener {
        public void onMenuItemClick(View v);
    }
}
