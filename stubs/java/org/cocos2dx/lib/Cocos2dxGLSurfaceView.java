/*
 * Stand-in for the cocos2d-x engine's GL surface (org.cocos2dx.lib): a plain GLSurfaceView with
 * no renderer attached.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Touches are not handled here, whereas the engine's view passes them on to its native renderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
