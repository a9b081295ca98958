/*
 * Describes one output size together with its frame-rate list, high-speed frame-rate list and
 * codec list, as a value type compared field by field.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CameraMode {
    public final int width;
    public final int height;
    public final List fps;
    public final List highSpeedFps;
    public final ArrayList codecs;

    public CameraMode(int width, int height, List fps, List highSpeedFps, ArrayList codecs) {
        // Only fps is null-checked here. equals and hashCode call methods on highSpeedFps and
        // codecs directly, so those two must also be non-null for comparison or hashing.
        Intrinsics.checkNotNullParameter(fps, "fps");
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.highSpeedFps = highSpeedFps;
        this.codecs = codecs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraMode)) {
            return false;
        }
        CameraMode cameraMode = (CameraMode) obj;
        // Lists are compared element by element in order, so the same rates in a different order
        // count as a different mode.
        return this.width == cameraMode.width && this.height == cameraMode.height && Intrinsics.areEqual(this.fps, cameraMode.fps) && this.highSpeedFps.equals(cameraMode.highSpeedFps) && this.codecs.equals(cameraMode.codecs);
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.width) * 31;
        int hash2 = (hash + Integer.hashCode(this.height)) * 31;
        int hash3 = (this.fps.hashCode() + hash2) * 31;
        int hash4 = (this.highSpeedFps.hashCode() + hash3) * 31;
        return this.codecs.hashCode() + hash4;
    }

    @Override
    public final String toString() {
        return "CameraMode(width=" + this.width + ", height=" + this.height + ", fps=" + this.fps + ", highSpeedFps=" + this.highSpeedFps + ", codecs=" + this.codecs + ")";
    }
}
