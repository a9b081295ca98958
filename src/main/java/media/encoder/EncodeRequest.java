/*
 * Carries the caller's requested encoding settings into VideoEncoder.configure and createFormat,
 * which may clamp or override several of them. Equality and hashing cover all seven fields.
 */
package media.encoder;

import kotlin.jvm.internal.Intrinsics;

public final class EncodeRequest {

    public final int width;

    public final int height;

    public final int fps;
    public final int bitrate;

    /**
     * Only the exact string "cbr" counts as a CBR request. Any other value leads configure to
     * prefer VBR.
     */
    public final String bitrateMode;

    /**
     * createFormat clamps this to the range 0.1 to 60 seconds, so 0 becomes 0.1 and 120 becomes
     * 60.
     */
    public final double keyframeIntervalSec;

    /**
     * Honoured only for HEVC, or AV1 on API 29 and above, when the encoder lists a Main10 profile.
     */
    public final boolean tenBit;

    public EncodeRequest(int width, int height, int fps, int bitrate, String bitrateMode, double keyframeIntervalSec, boolean tenBit) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.bitrateMode = bitrateMode;
        this.keyframeIntervalSec = keyframeIntervalSec;
        this.tenBit = tenBit;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EncodeRequest)) {
            return false;
        }
        EncodeRequest encodeRequest = (EncodeRequest) other;
        if (this.width != encodeRequest.width) {
            return false;
        }
        if (this.height != encodeRequest.height) {
            return false;
        }
        if (this.fps != encodeRequest.fps) {
            return false;
        }
        if (this.bitrate != encodeRequest.bitrate) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bitrateMode, encodeRequest.bitrateMode)) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(this.keyframeIntervalSec, encodeRequest.keyframeIntervalSec) != 0) {
            return false;
        }
        return this.tenBit == encodeRequest.tenBit;
    }

    public final int hashCode() {
        // Requires a non-null bitrateMode, although equals tolerates null there.
        return Boolean.hashCode(this.tenBit) + ((Double.hashCode(this.keyframeIntervalSec) + ((((Integer.hashCode(this.width) * 31 + Integer.hashCode(this.height)) * 31 + Integer.hashCode(this.fps)) * 31 + Integer.hashCode(this.bitrate)) * 31 + this.bitrateMode.hashCode()) * 31) * 31);
    }

    public final String toString() {
        return "Request(width=" + this.width + ", height=" + this.height + ", fps=" + this.fps + ", bitrate=" + this.bitrate + ", bitrateMode=" + this.bitrateMode + ", keyframeIntervalSec=" + this.keyframeIntervalSec + ", tenBit=" + this.tenBit + ")";
    }
}
