/*
 * Stand-in for the cocos2d-x engine's Activity (org.cocos2dx.lib), which is not served by any
 * registry. It shows the view that onCreateView() returns and runs "GL thread" work on the main
 * looper, in order; there is no native engine and no renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        glSurfaceView = onCreateView();
        frame.addView(glSurfaceView);
        setContentView(frame);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /**
     * The engine's Activity queues this on its render thread; here it runs on the main thread,
     * after anything already posted there.
     */
    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
