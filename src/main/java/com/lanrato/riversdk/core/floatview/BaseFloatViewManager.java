/*
 * Base for floating-button managers. Subclasses supply the init, show, hide and destroy steps, and
 * this class keeps the current RoleData for them to read. refreshFloatView and release only
 * delegate to show and destroy, so all real behaviour lives in the subclass.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * 悬浮按钮管理基类，保存当前角色数据
 */
public abstract class BaseFloatViewManager {

    protected RoleData roleData;

    public abstract void init(Context context);

    public abstract void show(Activity activity);

    public abstract void hide(Activity activity);

    public abstract void destroy();

    public RoleData getRoleData() {
        return roleData;
    }

    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }

    /**
     * 角色数据更新后重新显示悬浮按钮
     */
    public void refreshFloatView(Activity activity) {
        show(activity);
    }

    public void release() {
        destroy();
    }
}
