/*
 * One menu entry from the server: display name and icon, function type, how it opens, target link,
 * config id and red-point flag. All values are strings as received. Only HAS_RED_POINT has a
 * setter, so the red point can be changed locally while every other value stays as delivered.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * 浮层菜单项
 */
public class MenuFunctionInfo {
    private String FUNCTION_NAME;
    private String FUNCTION_ICON;
    private String FUNCTION_TYPE;//fb_share, fb_social, user_center ...
    private String FUNCTION_OPEN;//browser, webview
    private String FORWARD_LINK;
    private String FUNCTION_CONFIG_ID;
    private String HAS_RED_POINT;//"1"：有红点

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    @Override
    public String toString() {
        // FUNCTION_ICON is left out of the printed form.
        return "MenuFunctionInfo{FUNCTION_NAME=" + FUNCTION_NAME + ", FUNCTION_TYPE=" + FUNCTION_TYPE
                + ", FUNCTION_OPEN=" + FUNCTION_OPEN + ", FORWARD_LINK=" + FORWARD_LINK
                + ", FUNCTION_CONFIG_ID=" + FUNCTION_CONFIG_ID + ", HAS_RED_POINT=" + HAS_RED_POINT + "}";
    }
}
