/*
 * Tracks the width and height of one view and tells a ViewSizeListener when they change. setup
 * records the current size and reports it at once if either side is non-zero. It also creates a
 * GlobalLayoutObserver for the view, whose onGlobalLayout compares each new reading with the saved
 * one. dispose drops the listener and disposes the observer, so setup must have run first.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

public class ViewSizeWatcher implements ViewWatcher{

    public static final String TAG = "ViewSizeWatcher";

    private int width   = 0;
    private int height  = 0;

    private View view = null;
    private GlobalLayoutObserver layoutListener = null;
    private ViewSizeListener listener = null;

    public ViewSizeWatcher(View view) {
        this.view = view;
    }

    public void setup() {
        LogHelper.d(TAG, "setup: ");
        layoutListener = new GlobalLayoutObserver(view) {
            @Override
            public void onGlobalLayout() {
                int currentWidth =  ViewSizeWatcher.this.view.getWidth();
                int currentHeight = ViewSizeWatcher.this.view.getHeight();

                // While the saved size is landscape, a portrait reading marks a switch back to
                // portrait and is reported below like any other size change.
                if (width > height) {
                    if (currentHeight > currentWidth) LogHelper.d(TAG, "onGlobalLayout: landscape -> portrait");
                }
                // Only a change in either side is reported; two layouts at the same size, for
                // example 1080 by 1920 twice, produce a single notification.
                if (currentWidth != width || currentHeight != height) {
                    notifySizeChanged(currentWidth, currentHeight);
                    width  = currentWidth;
                    height = currentHeight;
                }

            }
        };

        width  = view.getWidth();
        height = view.getHeight();

        // A view that has not been laid out yet reads 0 by 0, so nothing is reported here and the
        // first non-zero size arrives through onGlobalLayout.
        if (height != 0 || width != 0) {
            notifySizeChanged(width, height);
        }
    }

    public void setListener(ViewSizeListener listener) {
        this.listener = listener;
    }

    private void notifySizeChanged(int width, int height) {
        LogHelper.d(TAG, "invokeViewSizeChangedListener: (" + width + ", " + height + ")");
        if (listener != null) {
            listener.onViewSizeChanged(view, width, height);
        }
    }

    @Override
    public void dispose() {
        LogHelper.d(TAG, "dispose: ");
        listener = null;
        layoutListener.dispose();
    }
}
