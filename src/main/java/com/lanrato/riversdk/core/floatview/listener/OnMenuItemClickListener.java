/*
 * Callback for a tapped floating-menu entry; it receives the entry's key and the MenuFunctionInfo
 * that describes it.
 */
package com.lanrato.riversdk.core.floatview.listener;

import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

public interface OnMenuItemClickListener {
    /**
     * @param menuKey 菜单项名称，收起按钮为 "CLOSE"
     */
    void onMenuItemClick(String menuKey, MenuFunctionInfo menuFunctionInfo);
}
