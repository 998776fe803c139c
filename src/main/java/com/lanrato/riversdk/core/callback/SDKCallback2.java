package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * 支持回调返回多个参数String，放置map里。
 */
public abstract class SDKCallback2 implements BaseCallback {

    /**
     * statusCode 状态码
     **/
    public void onResult(int statusCode, Map<String, String> params) {};

    /**
     * 当显示出Webview、用户中心、FAQ界面时调用
     */
    public void onViewShow() {};

    /**
     * 当显示的Webview、用户中心、FAQ界面消失时
     */
    public void onViewDismiss() {};
}
