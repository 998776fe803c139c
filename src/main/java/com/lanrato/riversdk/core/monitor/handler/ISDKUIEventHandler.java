/*
 * Tracks a screen being shown and a view being clicked, each tied to the object that owns it.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

/**
 * 界面展示与点击事件（custom_sdk_ui）
 */
public interface ISDKUIEventHandler {

    void trackUIShow(Object target);

    void trackViewClick(Object target, View view);
}
