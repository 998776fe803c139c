/*
 * Server payload for the floating layer: a state flag, a URL, an icon and the list of menu
 * entries. The class has only getters, so its values come from code outside it, and function_lists
 * stays null when nothing fills it.
 */
package com.lanrato.riversdk.core.floatview.model;

import java.util.List;

/**
 * 服务端返回的浮层数据
 */
public class FunctionInfo {
    private String sdk_state;//"0"：不显示
    private String sdk_url;
    private String sdk_icon;
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_url() {
        return sdk_url;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    @Override
    public String toString() {
        // function_lists is printed through each entry's own toString.
        return "FunctionInfo{sdk_state=" + sdk_state + ", sdk_url=" + sdk_url + ", sdk_icon=" + sdk_icon
                + ", function_lists=" + function_lists + "}";
    }
}
