/*
 * Callback that reports a view together with its new width and height.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;

public interface ViewSizeListener {
    void onViewSizeChanged(View view, int width, int height);
}
