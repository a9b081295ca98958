/*
 * Bundles one chosen camera setup: the camera's capabilities, output size, frame rate, three flags
 * and an optional preview size. It is a value type whose equals, hashCode and toString cover all
 * eight fields.
 */
package app.camera;

import android.util.Size;

import kotlin.jvm.internal.Intrinsics;

public final class CameraConfig {
    public final CameraCaps caps;
    public final int width;
    public final int height;
    public final int fps;
    public final boolean highSpeed;
    public final boolean eis;
    public final boolean hdr;
    public final Size previewSize;

    public CameraConfig(CameraCaps caps, int width, int height, int fps, boolean highSpeed, boolean eis, boolean hdr, Size previewSize) {
        // caps is the only argument checked for null. The other object argument, previewSize, may
        // be null.
        Intrinsics.checkNotNullParameter(caps, "caps");
        this.caps = caps;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.highSpeed = highSpeed;
        this.eis = eis;
        this.hdr = hdr;
        this.previewSize = previewSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraConfig)) {
            return false;
        }
        CameraConfig cameraConfig = (CameraConfig) obj;
        // caps is compared with CameraCaps.equals, so configs built on two separate but
        // field-for-field identical capability objects are equal.
        return Intrinsics.areEqual(this.caps, cameraConfig.caps) && this.width == cameraConfig.width && this.height == cameraConfig.height && this.fps == cameraConfig.fps && this.highSpeed == cameraConfig.highSpeed && this.eis == cameraConfig.eis && this.hdr == cameraConfig.hdr && Intrinsics.areEqual(this.previewSize, cameraConfig.previewSize);
    }

    @Override
    public final int hashCode() {
        int hash = this.caps.hashCode() * 31;
        int hash2 = (hash + Integer.hashCode(this.width)) * 31;
        int hash3 = (hash2 + Integer.hashCode(this.height)) * 31;
        int combined = ((((hash3 + Integer.hashCode(this.fps)) * 31 + Boolean.hashCode(this.highSpeed)) * 31 + Boolean.hashCode(this.eis)) * 31 + Boolean.hashCode(this.hdr)) * 31;
        Size size = this.previewSize;
        // A null previewSize contributes 0, so hashing accepts the same null that equals does.
        return combined + (size == null ? 0 : size.hashCode());
    }

    @Override
    public final String toString() {
        // The text begins with Config( rather than the full class name.
        return "Config(caps=" + this.caps + ", width=" + this.width + ", height=" + this.height + ", fps=" + this.fps + ", highSpeed=" + this.highSpeed + ", eis=" + this.eis + ", hdr=" + this.hdr + ", previewSize=" + this.previewSize + ")";
    }
}
