/*
 * Immutable value describing a camera preset by label, zoom ratio and an optional lens string,
 * with field-by-field equality, a matching hash and a readable string form.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class LensPreset {
    public final String label;
    public final double zoomRatio;
    public final String lens;
    /**
     * The label must be non-null (the Kotlin check throws otherwise), while lens may be null and
     * is handled as such in equals and hashCode.
     */
    public LensPreset(String label, double zoomRatio, String lens) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.zoomRatio = zoomRatio;
        this.lens = lens;
    }
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LensPreset)) return false;
        LensPreset o = (LensPreset) other;
        if (!Intrinsics.areEqual(label, o.label)) return false;
        // Double.compare treats two NaN ratios as equal and tells 0.0 from -0.0, which keeps
        // equals consistent with Double.hashCode.
        if (Double.compare(zoomRatio, o.zoomRatio) != 0) return false;
        String otherLens = o.lens;
        String thisLens = lens;
        boolean equals = Intrinsics.areEqual(thisLens, otherLens);
        if (!equals) return false;
        return true;
    }
    @Override
    public final int hashCode() {
        int hash = label.hashCode();
        int ratio = ((hash * 31) + Double.hashCode(zoomRatio)) * 31;
        // A null lens contributes 0, so presets that differ only by a null lens versus another
        // lens usually hash differently.
        return ratio + (lens == null ? 0 : lens.hashCode());
    }
    @Override
    public final String toString() {
        return "LensPreset(label=" + label + ", zoomRatio=" + zoomRatio + ", lens=" + lens + ")";
    }
}
