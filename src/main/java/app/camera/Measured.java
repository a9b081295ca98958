/*
 * Three values read back from the camera: ISO, exposure time in nanoseconds and focus distance.
 * Any of them may be null. Equality compares all three with null-safe checks, and hashing counts a
 * null as 0.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class Measured {
    public final Long exposureTimeNs;
    public final Float focusDistance;
    public final Integer iso;

    public Measured(Integer iso, Long exposureTimeNs, Float focusDistance) {
        this.iso = iso;
        this.exposureTimeNs = exposureTimeNs;
        this.focusDistance = focusDistance;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Measured)) {
            return false;
        }
        Measured measured = (Measured) obj;
        return Intrinsics.areEqual(this.iso, measured.iso) && Intrinsics.areEqual(this.exposureTimeNs, measured.exposureTimeNs) && Intrinsics.areEqual(this.focusDistance, measured.focusDistance);
    }

    @Override
    public final int hashCode() {
        Integer num = this.iso;
        // 31-multiplier chain over iso, exposure time and focus distance in that order.
        int hashCode = (num == null ? 0 : num.hashCode()) * 31;
        Long l = this.exposureTimeNs;
        int hashCode2 = (hashCode + (l == null ? 0 : l.hashCode())) * 31;
        Float f = this.focusDistance;
        return hashCode2 + (f != null ? f.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Measured(iso=" + this.iso + ", exposureTimeNs=" + this.exposureTimeNs + ", focusDistance=" + this.focusDistance + ")";
    }
}
