/*
 * Passes the preview surface from a SurfaceHolder to the StreamEngine stored in StreamStateHolder,
 * if any. A size change sends the surface with its new width and height, and destruction sends
 * null with zero size. Creation does nothing, since surfaceChanged follows it.
 */
package app.ui2;

import android.view.SurfaceHolder;

import app.stream2.StreamEngine;
import app.stream2.StreamStateHolder;

/** Hands the preview surface to the running stream engine. */
public final class SurfaceCallback implements SurfaceHolder.Callback {
    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Object monitor = StreamStateHolder.lock;
        // The engine is read and used under StreamStateHolder.lock, so writers holding the same
        // lock cannot change it between the null check and the call.
        synchronized (monitor) {
            StreamEngine streamEngine = StreamStateHolder.engine;
            if (streamEngine != null) {
                streamEngine.setPreview(surfaceHolder.getSurface(), width, height);
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Object monitor = StreamStateHolder.lock;
        synchronized (monitor) {
            StreamEngine streamEngine = StreamStateHolder.engine;
            if (streamEngine != null) {
                streamEngine.setPreview(null, 0, 0);
            }
        }
    }
}
