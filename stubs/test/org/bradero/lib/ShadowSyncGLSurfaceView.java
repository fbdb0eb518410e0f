package org.bradero.lib;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * GL host stand-in for Robolectric, which has no GL thread that runs: setRenderer starts the
 * renderer at once (surface created, then changed to the view's size), and queued events run at
 * once on the calling thread.
 */
@Implements(GLSurfaceView.class)
public class ShadowSyncGLSurfaceView extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }
}
