/*
 * Passes the SDK's own domain to WebOperationTrackManager at init, so web-operation tracking
 * leaves those requests out.
 */
package com.lanrato.riversdk.gm99.webparams;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;

/**
 * 把GM99的接口配置交给SDK公共模块
 */
public class ApiConfigHelper {
    /**
     * SDK自身网页的域名，网页操作记录时不记录这些请求
     */
    public static final String SDK_DOMAIN = "platform.example";

    public static void init(Context context) {
        WebOperationTrackManager.getInstance().setSDKBaseUrl(SDK_DOMAIN);
    }
}
