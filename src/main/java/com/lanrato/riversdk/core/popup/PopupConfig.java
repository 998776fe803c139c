/*
 * Gson model of the popup on/off switch and its window settings, read from the JSON keys "open"
 * and "config".
 */
package com.lanrato.riversdk.core.popup;

import com.google.gson.annotations.SerializedName;

public class PopupConfig {
    @SerializedName("open")
    private int isOpen;//0-关闭弹窗;1-开启弹窗
    @SerializedName("config")
    private PopupInfo popupInfo;//window config

    /**
     * Raw flag; PopupManager shows popups only when it equals 1.
     */
    public int isOpen() {
        return isOpen;
    }

    public void setOpen(int open) {
        isOpen = open;
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }
}
