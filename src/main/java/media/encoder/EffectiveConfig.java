/*
 * Records the settings an encoder actually started with, after bitrate clamping, mode selection
 * and profile fallback, as a value with field-wise equality.
 */
package media.encoder;

import kotlin.jvm.internal.Intrinsics;

public final class EffectiveConfig {

    public final int bitrate;

    /**
     * Holds "cbr" or "vbr" as built by VideoEncoder.configure, which reports "vbr" when no mode
     * key was set.
     */
    public final String bitrateMode;

    /**
     * A profile name such as "main10", or "default" when the codec's own defaults were used.
     */
    public final String profile;
    public final boolean tenBit;
    /**
     * True only for attempts whose format set the low-latency key.
     */
    public final boolean lowLatency;

    public EffectiveConfig(int bitrate, String bitrateMode, String profile, boolean tenBit, boolean lowLatency) {
        Intrinsics.checkNotNullParameter(profile, "profile");
        this.bitrate = bitrate;
        this.bitrateMode = bitrateMode;
        this.profile = profile;
        this.tenBit = tenBit;
        this.lowLatency = lowLatency;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EffectiveConfig)) {
            return false;
        }
        EffectiveConfig effectiveConfig = (EffectiveConfig) other;
        // bitrateMode is dereferenced here and in hashCode, so it must be non-null. profile is
        // checked non-null in the constructor.
        if (this.bitrate != effectiveConfig.bitrate || !this.bitrateMode.equals(effectiveConfig.bitrateMode) || !Intrinsics.areEqual(this.profile, effectiveConfig.profile) || this.tenBit != effectiveConfig.tenBit) {
            return false;
        }
        return this.lowLatency == effectiveConfig.lowLatency;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.lowLatency) + (((Integer.hashCode(this.bitrate) * 31 + this.bitrateMode.hashCode()) * 31 + this.profile.hashCode()) * 31 + Boolean.hashCode(this.tenBit)) * 31;
    }

    public final String toString() {
        return "Effective(bitrate=" + this.bitrate + ", bitrateMode=" + this.bitrateMode + ", profile=" + this.profile + ", tenBit=" + this.tenBit + ", lowLatency=" + this.lowLatency + ")";
    }
}
