/*
 * Describes one media encoder: codec key, MIME type, name, whether it is hardware, maximum width,
 * height and bitrate, 10-bit support, and the platform MediaCodecInfo it came from.
 * DeviceCaps.findEncoder selects an instance by its codec string. Equality and hashing cover all
 * nine fields.
 */
package app.camera;

import android.media.MediaCodecInfo;

import kotlin.jvm.internal.Intrinsics;

public final class EncoderCaps {
    /**
     * Exact-match lookup key for DeviceCaps.findEncoder; case and spelling must match the caller's
     * string.
     */
    public final String codec;
    public final boolean hw;
    /**
     * Included in equals and hashCode, so two entries with equal numbers but different platform
     * info objects are unequal if MediaCodecInfo uses identity equality.
     */
    public final MediaCodecInfo info;
    public final int maxBitrate;
    public final int maxHeight;
    public final int maxWidth;
    public final String mime;
    public final String name;
    public final boolean tenBit;

    public EncoderCaps(String codec, String mime, String name, boolean hw, int maxWidth, int maxHeight, int maxBitrate, boolean tenBit, MediaCodecInfo info) {
        // Only codec and mime are null-checked. name and info are dereferenced in equals and
        // hashCode, so they must also be non-null there.
        Intrinsics.checkNotNullParameter(codec, "codec");
        Intrinsics.checkNotNullParameter(mime, "mime");
        this.codec = codec;
        this.mime = mime;
        this.name = name;
        this.hw = hw;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxBitrate = maxBitrate;
        this.tenBit = tenBit;
        this.info = info;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncoderCaps)) {
            return false;
        }
        EncoderCaps encoderCaps = (EncoderCaps) obj;
        return Intrinsics.areEqual(this.codec, encoderCaps.codec) && Intrinsics.areEqual(this.mime, encoderCaps.mime) && this.name.equals(encoderCaps.name) && this.hw == encoderCaps.hw && this.maxWidth == encoderCaps.maxWidth && this.maxHeight == encoderCaps.maxHeight && this.maxBitrate == encoderCaps.maxBitrate && this.tenBit == encoderCaps.tenBit && this.info.equals(encoderCaps.info);
    }

    @Override
    public final int hashCode() {
        // 31-multiplier chain in constructor order, with info added last.
        int hash = (((this.codec.hashCode() * 31 + this.mime.hashCode()) * 31 + this.name.hashCode()) * 31 + Boolean.hashCode(this.hw)) * 31;
        int hash1 = (hash + Integer.hashCode(this.maxWidth)) * 31;
        int hash2 = (hash1 + Integer.hashCode(this.maxHeight)) * 31;
        int hash3 = ((hash2 + Integer.hashCode(this.maxBitrate)) * 31 + Boolean.hashCode(this.tenBit)) * 31;
        return this.info.hashCode() + hash3;
    }

    @Override
    public final String toString() {
        return "EncoderCaps(codec=" + this.codec + ", mime=" + this.mime + ", name=" + this.name + ", hw=" + this.hw + ", maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxBitrate=" + this.maxBitrate + ", tenBit=" + this.tenBit + ", info=" + this.info + ")";
    }
}
