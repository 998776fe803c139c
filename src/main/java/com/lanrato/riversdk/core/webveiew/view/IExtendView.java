/*
 * Abstract base for click-listening views laid over an SDKWebView. It keeps the web view and a
 * never-show flag for subclasses, which supply show() and hide().
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 * 叠加在网页上的扩展view（如工具栏），随网页滚动显示或隐藏
 */
public abstract class IExtendView extends IView implements View.OnClickListener {

    protected SDKWebView mSDKWebview;
    /**
     * 为true时show()也不显示
     */
    protected boolean isNeverShow;

    public IExtendView(Activity activity, SDKWebView webView) {
        super(activity);
        this.mSDKWebview = webView;
    }

    public void setNeverShow(boolean neverShow) {
        this.isNeverShow = neverShow;
    }

    public abstract void show();

    public abstract void hide();
}
