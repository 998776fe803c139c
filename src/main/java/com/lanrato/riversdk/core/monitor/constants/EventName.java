package com.lanrato.riversdk.core.monitor.constants;

/**
 * 埋点上报事件常量
 */
public class EventName {


    //错误事件
    public static final String CUSTOM_SDK_FAILED = "custom_sdk_failed";

    //函数操作事件
    public static final String CUSTOM_SDK_FUNC = "custom_sdk_func";

    //统计事件
    public static final String CUSTOM_SDK_STATISTICS = "custom_sdk_statistics";

    //点击按钮等控件事件
    public static final String CUSTOM_SDK_UI = "custom_sdk_ui";

    //广告事件
    public static final String CUSTOM_SDK_AD = "custom_sdk_ad";

    //弹窗
    public static final String CUSTOM_POPUP_WINDOW = "custom_popup_window";
}
