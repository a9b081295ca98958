/*
 * Shared orientation state that its OrientationListener writes; displayAngle is volatile so
 * readers on other threads see the latest value.
 */
package app.camera;

import android.content.Context;

public final class OrientationTracker {
    public final OrientationListener orientationListener;
    public volatile int displayAngle;
    public int quarterTurns;
    public OrientationTracker(Context context) {
        // The listener is built with the application context, so it keeps no reference to the
        // caller's possibly shorter-lived context.
        Context application = context.getApplicationContext();
        OrientationListener listener = new OrientationListener(this, application);
        orientationListener = listener;
    }
}
