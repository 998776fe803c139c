/*
 * Expandable menu of the floating button built on MenuView. The constructor adds a close entry
 * tagged CLOSE that shows the logo, and addMenuItem appends server-provided entries while keeping
 * their data in the same order. Each child view is tagged with its name, so red-point refreshes
 * and click lookups find items by FUNCTION_NAME. A click goes first to MenuView and then to the
 * item listener with the tag and the matching data, which is null for the close entry. show and
 * hide notify the state listener after the base class has run.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.listener.MenuStateChangeListener;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.view.MenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮按钮展开的菜单：第一项是收起按钮（"CLOSE"，显示logo），其后是服务端下发的菜单项；
 * 贴右边时项目从右向左排列，收起按钮总在贴边的一侧
 */
public class CircleMenu extends MenuView {
    /**
     * Tag of the close entry; a click on it reaches the listener with null data.
     */
    public static final String CLOSE_KEY = "CLOSE";

    /**
     * Data of the added items, searched by name on click; the close entry is not stored here.
     */
    private final List<MenuFunctionInfo> menuItems = new ArrayList<>();
    // Fully qualified: the inherited MenuView.OnMenuItemClickListener would hide the import.
    private com.lanrato.riversdk.core.floatview.listener.OnMenuItemClickListener onMenuItemClickListener;
    private MenuStateChangeListener menuStateChangeListener;

    public CircleMenu(Activity activity, float radius) {
        super(activity, null);
        // The logo is addressed as an android.resource URI, so addMenuChild receives it as an icon
        // string like the server icons; the close entry never shows a red point.
        addMenuChild("android.resource://" + activity.getPackageName() + "/"
                + ResourceUtils.getDrawableId(activity, "a1_sdk_floatview_logo"), CLOSE_KEY, false);
        // The close entry's name label is found through its tag and set to the localized close
        // text.
        TextView closeName = findViewWithTag(CLOSE_KEY).findViewById(ResourceUtils.getResourceId(activity, "tv_name"));
        closeName.setText(ResourceUtils.getString(activity, "a1_floatview_menu_close"));
    }

    public void addMenuItem(List<MenuFunctionInfo> items) {
        // A null list is ignored. A repeated name is added again, and name lookups then find only
        // the first entry with that name.
        if (items == null) {
            return;
        }
        for (MenuFunctionInfo item : items) {
            menuItems.add(item);
            // Only the exact string "1" shows the red point.
            addMenuChild(item.getFUNCTION_ICON(), item.getFUNCTION_NAME(), "1".equals(item.getHAS_RED_POINT()));
        }
    }

    public void setOnMenuItemClickListener(com.lanrato.riversdk.core.floatview.listener.OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setMenuStateChangeListener(MenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    /**
     * @param position 1：贴左边，2：贴右边
     */
    public void updatePosition(int position) {
        // Sets the layout direction of the first child: 2 gives right-to-left, and any other
        // value, including 1, gives left-to-right.
        getChildAt(0).setLayoutDirection(position == 2 ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    /**
     * 按菜单数据刷新该项的红点
     */
    public void setRedPointState(MenuFunctionInfo item) {
        // A null item, or a name with no matching child view, is ignored.
        View itemView = item == null ? null : findViewWithTag(item.getFUNCTION_NAME());
        if (itemView != null) {
            // Any value other than "1" hides the dot with INVISIBLE, which keeps its space in the
            // layout.
            itemView.findViewWithTag(RED_POINT).setVisibility("1".equals(item.getHAS_RED_POINT()) ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenushow();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuHide();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click even when no item listener is set.
        super.onClick(v);
        if (onMenuItemClickListener == null) {
            return;
        }
        // The view's tag is its name; String.valueOf turns a missing tag into the text "null".
        String name = String.valueOf(v.getTag());
        MenuFunctionInfo clicked = null;
        // The first item with a matching name wins; for CLOSE or an unknown tag, clicked stays
        // null.
        for (MenuFunctionInfo item : menuItems) {
            if (name.equals(item.getFUNCTION_NAME())) {
                clicked = item;
                break;
            }
        }
        onMenuItemClickListener.onMenuItemClick(name, clicked);
    }
}
