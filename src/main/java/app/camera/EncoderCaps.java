package app.camera;

import android.media.MediaCodecInfo;

import app.hash.HashCombiner;
import app.hash.IntHashMixer;
import v2.i_2;

/**
 * One encoder's limits for a codec; DeviceCaps.findEncoder looks entries up by codec.
 */
public final class EncoderCaps {
    public final String codec;
    public final boolean hw;
    public final MediaCodecInfo info;
    public final int maxBitrate;
    public final int maxHeight;
    public final int maxWidth;
    public final String mime;
    public final String name;
    public final boolean tenBit;

    public EncoderCaps(String codec, String mime, String name, boolean hw, int maxWidth, int maxHeight, int maxBitrate, boolean tenBit, MediaCodecInfo info) {
        i_2.e("codec", codec);
        i_2.e("mime", mime);
        this.codec = codec;
        this.mime = mime;
        // name and info are not checked here. But equals calls name.equals and info.equals, and
        // hashCode calls info.hashCode, so either being null makes those throw.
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
        // Equality also depends on info, so two entries with identical numbers differ if their
        // MediaCodecInfo objects are not equal.
        return i_2.a(this.codec, encoderCaps.codec) && i_2.a(this.mime, encoderCaps.mime) && this.name.equals(encoderCaps.name) && this.hw == encoderCaps.hw && this.maxWidth == encoderCaps.maxWidth && this.maxHeight == encoderCaps.maxHeight && this.maxBitrate == encoderCaps.maxBitrate && this.tenBit == encoderCaps.tenBit && this.info.equals(encoderCaps.info);
    }

    @Override
    public final int hashCode() {
        // Fields fold in constructor order with factor 31, covering the same fields equals
        // compares.
        int hash = HashCombiner.mixBoolean(HashCombiner.mixString(HashCombiner.mixString(this.codec.hashCode() * 31, 31, this.mime), 31, this.name), 31, this.hw);
        int hash1 = IntHashMixer.mixInt(this.maxWidth, hash, 31);
        int hash2 = IntHashMixer.mixInt(this.maxHeight, hash1, 31);
        int hash3 = HashCombiner.mixBoolean(IntHashMixer.mixInt(this.maxBitrate, hash2, 31), 31, this.tenBit);
        return this.info.hashCode() + hash3;
    }

    @Override
    public final String toString() {
        return "EncoderCaps(codec=" + this.codec + ", mime=" + this.mime + ", name=" + this.name + ", hw=" + this.hw + ", maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxBitrate=" + this.maxBitrate + ", tenBit=" + this.tenBit + ", info=" + this.info + ")";
    }
}
