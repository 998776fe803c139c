package com.lanrato.riversdk.core.callback;

/**
 * 对于webview、用户中心、FAQ等需要显示view的回调，额外提供了两个方法{@link #onViewShow()} 和  {@link #onViewDismiss()}
 */
public abstract class ShowViewCallback extends SDKCallback2{

    /**
     * 当显示出Webview、用户中心、FAQ界面时调用
     */
    @Override
    public abstract void onViewShow();

    /**
     * 当显示的Webview、用户中心、FAQ界面消失时
     */
    @Override
    public abstract void onViewDismiss();
}
