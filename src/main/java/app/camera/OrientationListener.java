/*
 * Snaps raw device orientation degrees to the nearest quarter turn and stores both the turn count
 * and the matching counter-rotation angle on the shared tracker, ignoring small wobbles.
 */
package app.camera;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationListener extends OrientationEventListener {
    public final OrientationTracker tracker;
    public OrientationListener(OrientationTracker tracker, Context context) {
        super(context, 2);
        this.tracker = tracker;
    }
    @Override
    public final void onOrientationChanged(int orientation) {
        // Minus one is the platform's unknown-orientation value, reported for example when the
        // device lies flat.
        if (orientation == -1) return;
        int currentAngle = 90 * tracker.quarterTurns;
        int diff = orientation - currentAngle;
        int abs = Math.abs(diff);
        // Shortest angular distance across the 0/360 seam: reading 350 against a current 0 gives
        // abs 350, so distance 10.
        int distance = abs > 180 ? 360 - abs : abs;
        // Ignore small movements around the current quarter turn
        if (distance < 55) return;
        // Rounds to the nearest quarter: 300 gives (345 / 90) % 4 = 3, and 350 gives 395 / 90 = 4,
        // wrapping to 0.
        int q = ((orientation + 45) / 90) % 4;
        tracker.quarterTurns = q;
        OrientationTracker orientationTracker = tracker;
        // Angle that undoes the turn: q = 1 gives 270, q = 0 gives 0 rather than 360.
        int deg = (360 - (q * 90)) % 360;
        orientationTracker.displayAngle = deg;
    }
}
