/*
 * Base observer that subscribes itself to the view's global layout events inside its constructor,
 * so onGlobalLayout can fire as soon as construction finishes. dispose must be called to
 * unsubscribe; otherwise the view tree keeps calling it and keeps a reference to it.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 创建时即注册到view的全局布局监听，dispose()时移除
 */
public abstract class GlobalLayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener, ViewWatcher {
    private View view;

    public GlobalLayoutObserver(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public abstract void onGlobalLayout();

    @Override
    public void dispose() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
