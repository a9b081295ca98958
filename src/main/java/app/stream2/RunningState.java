/*
 * Value holder for a running stream: a requested config, the negotiated config, camera
 * capabilities and preview size. It provides copy, equals, hashCode and toString in data-class
 * form. config may be null, and equals, hashCode and toString all tolerate that.
 */
package app.stream2;

import app.camera.CameraCaps;
import pcam.pairing.StreamConfig;
import kotlin.jvm.internal.Intrinsics;

public final class RunningState {
    public final StreamConfig config;
    public final StreamConfig negotiated;
    public final CameraCaps camera;
    public final int previewWidth;
    public final int previewHeight;

    /**
     * negotiated and camera are checked for null; config is not.
     */
    public RunningState(StreamConfig config, StreamConfig negotiated, CameraCaps camera, int previewWidth, int previewHeight) {
        Intrinsics.checkNotNullParameter(negotiated, "negotiated");
        Intrinsics.checkNotNullParameter(camera, "camera");
        this.config = config;
        this.negotiated = negotiated;
        this.camera = camera;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /**
     * config always comes from the argument, null included. negotiated is taken from source only
     * when mask has bit 2 set. Camera and preview size always come from source. For example, mask
     * 2 ignores the negotiated argument, while mask 0 uses it and throws if it is null.
     */
    public static RunningState copy(RunningState source, StreamConfig config, StreamConfig negotiated, int mask) {
        StreamConfig newConfig = config;
        if ((mask & 2) != 0) {
            negotiated = source.negotiated;
        }
        CameraCaps camera = source.camera;
        int width = source.previewWidth;
        int height = source.previewHeight;
        source.getClass();
        Intrinsics.checkNotNullParameter(negotiated, "negotiated");
        Intrinsics.checkNotNullParameter(camera, "camera");
        return new RunningState(newConfig, negotiated, camera, width, height);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RunningState)) {
            return false;
        }
        RunningState other = (RunningState) obj;
        StreamConfig otherConfig = other.config;
        // All five fields must match; areEqual treats two null configs as equal.
        return Intrinsics.areEqual(this.config, otherConfig) && Intrinsics.areEqual(this.negotiated, other.negotiated) && Intrinsics.areEqual(this.camera, other.camera) && this.previewWidth == other.previewWidth && this.previewHeight == other.previewHeight;
    }

    public final int hashCode() {
        // Computes ((((config*31 + negotiated)*31 + camera)*31 + width)*31) + height, with a null
        // config counting as 0. With config null and every other hash 1, the result is 30784.
        return Integer.hashCode(this.previewHeight) + (Integer.hashCode(this.previewWidth) + (this.camera.hashCode() + ((this.negotiated.hashCode() + ((this.config == null ? 0 : this.config.hashCode()) * 31)) * 31)) * 31) * 31;
    }

    public final String toString() {
        return "Running(config=" + this.config + ", negotiated=" + this.negotiated + ", camera=" + this.camera + ", previewWidth=" + this.previewWidth + ", previewHeight=" + this.previewHeight + ")";
    }
}
