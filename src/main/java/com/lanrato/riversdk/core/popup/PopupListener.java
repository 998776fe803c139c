package com.lanrato.riversdk.core.popup;

public interface PopupListener {
    /**
     * @param popupInfo 弹窗参数
     */
    void showWindow(PopupInfo popupInfo);
}
