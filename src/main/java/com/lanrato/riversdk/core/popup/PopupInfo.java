/*
 * Has no setters or constructor, so values can arrive only by field name from outside, and
 * renaming a field would leave it at its default.
 */
package com.lanrato.riversdk.core.popup;

/**
 * 弹窗配置（远程配置中的 "config"）
 */
public class PopupInfo {
    private String eventName;
    private String eventValue;//达到该值时显示
    private String showUrl;//弹窗页面地址
    private long showDuration;//显示时长(ms)，<=0时为5000
    private int hideWithinDays;//勾选后N天内不显示，<=0时为3
    private String pageNum;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public long getShowDuration() {
        return showDuration;
    }

    /**
     * Returns hideWithinDays despite the getter's spelling.
     */
    public int getHideWidthinDays() {
        return hideWithinDays;
    }

    public String getPageNum() {
        return pageNum;
    }
}
