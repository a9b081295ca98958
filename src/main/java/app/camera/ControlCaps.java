/*
 * Immutable record of what one camera's controls support. ControlState.toUpdate reads it to decide
 * which requested values to accept and how far to clamp them. A null range there makes the
 * matching request be ignored, and the mode lists limit which mode strings are taken. Equality and
 * hashing cover all nineteen fields, so two records compare equal only when every capability
 * matches.
 */
package app.camera;

import android.util.Range;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ControlCaps {
    public final boolean aeLock;
    public final boolean aeRegions;
    /**
     * Mode names as plain strings, tested with contains: toUpdate accepts a requested afMode only
     * if it is listed, needs "manual" here before it applies a focusDistance, and needs "auto"
     * here before a focus point can trigger autofocus.
     */
    public final List afModes;
    public final boolean awbLock;
    public final List awbModes;
    public final double evStep;
    public final boolean eis;
    public final boolean focusPoint;
    public final boolean hdr10;
    /**
     * Upper bound for a requested focusDistance, whose lower bound is 0; with 10.0 here a request
     * of 15 becomes 10.0 and a request of -3 becomes 0.0.
     */
    public final float minFocusDistance;
    public final float maxDigitalZoom;
    public final boolean zoomRatioApi;
    public final boolean torch;
    public final boolean manualWb;
    public final boolean ois;
    /**
     * Zoom bounds, read as floats when clamping; when null, zoomRatio requests are dropped. With
     * bounds 1..8 a request of 10 becomes 8.0.
     */
    public final Range zoom;
    /**
     * Integer bounds for exposure compensation; a requested value is rounded first and then
     * clamped into this range.
     */
    public final Range evRange;
    /**
     * Together with exposureRange, this must be non-null before a request for aeMode "manual" is
     * accepted; a lone iso request needs only this range.
     */
    public final Range isoRange;
    public final Range exposureRange;

    /**
     * No null checks are made here; the two mode lists must be non-null because hashCode and
     * toUpdate dereference them directly.
     */
    public ControlCaps(Range zoom, boolean zoomRatioApi, float maxDigitalZoom, boolean torch, List afModes, float minFocusDistance, boolean focusPoint, boolean aeRegions, Range evRange, double evStep, Range isoRange, Range exposureRange, List awbModes, boolean manualWb, boolean ois, boolean eis, boolean aeLock, boolean awbLock, boolean hdr10) {
        this.zoom = zoom;
        this.zoomRatioApi = zoomRatioApi;
        this.maxDigitalZoom = maxDigitalZoom;
        this.torch = torch;
        this.afModes = afModes;
        this.minFocusDistance = minFocusDistance;
        this.focusPoint = focusPoint;
        this.aeRegions = aeRegions;
        this.evRange = evRange;
        this.evStep = evStep;
        this.isoRange = isoRange;
        this.exposureRange = exposureRange;
        this.awbModes = awbModes;
        this.manualWb = manualWb;
        this.ois = ois;
        this.eis = eis;
        this.aeLock = aeLock;
        this.awbLock = awbLock;
        this.hdr10 = hdr10;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControlCaps)) {
            return false;
        }
        ControlCaps controlCaps = (ControlCaps) obj;
        if (!Intrinsics.areEqual(this.zoom, controlCaps.zoom)) {
            return false;
        }
        if (this.zoomRatioApi != controlCaps.zoomRatioApi) {
            return false;
        }
        if (Float.compare(this.maxDigitalZoom, controlCaps.maxDigitalZoom) != 0) {
            return false;
        }
        if (this.torch != controlCaps.torch) {
            return false;
        }
        if (!Intrinsics.areEqual(this.afModes, controlCaps.afModes)) {
            return false;
        }
        if (Float.compare(this.minFocusDistance, controlCaps.minFocusDistance) != 0) {
            return false;
        }
        if (this.focusPoint != controlCaps.focusPoint) {
            return false;
        }
        if (this.aeRegions != controlCaps.aeRegions) {
            return false;
        }
        if (!Intrinsics.areEqual(this.evRange, controlCaps.evRange)) {
            return false;
        }
        if (Double.compare(this.evStep, controlCaps.evStep) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.isoRange, controlCaps.isoRange)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.exposureRange, controlCaps.exposureRange)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.awbModes, controlCaps.awbModes)) {
            return false;
        }
        if (this.manualWb != controlCaps.manualWb) {
            return false;
        }
        if (this.ois != controlCaps.ois) {
            return false;
        }
        if (this.eis != controlCaps.eis) {
            return false;
        }
        if (this.aeLock != controlCaps.aeLock) {
            return false;
        }
        if (this.awbLock != controlCaps.awbLock) {
            return false;
        }
        return this.hdr10 == controlCaps.hdr10;
    }

    @Override
    public final int hashCode() {
        // Classic 31-multiplier chain in constructor order. Null ranges add 0, but afModes and
        // awbModes are hashed without a null check.
        Range range = this.zoom;
        int hash = ((range == null ? 0 : range.hashCode()) * 31 + Boolean.hashCode(this.zoomRatioApi)) * 31;
        int hash1 = ((hash + Float.hashCode(this.maxDigitalZoom)) * 31 + Boolean.hashCode(this.torch)) * 31;
        int hash2 = (this.afModes.hashCode() + hash1) * 31;
        int hash3 = (((hash2 + Float.hashCode(this.minFocusDistance)) * 31 + Boolean.hashCode(this.focusPoint)) * 31 + Boolean.hashCode(this.aeRegions)) * 31;
        Range range2 = this.evRange;
        int hash4 = (hash3 + (range2 == null ? 0 : range2.hashCode())) * 31;
        int hash5 = (Double.hashCode(this.evStep) + hash4) * 31;
        Range range3 = this.isoRange;
        int hash6 = (hash5 + (range3 == null ? 0 : range3.hashCode())) * 31;
        Range range4 = this.exposureRange;
        int hash7 = (hash6 + (range4 != null ? range4.hashCode() : 0)) * 31;
        int hash8 = ((((((this.awbModes.hashCode() + hash7) * 31 + Boolean.hashCode(this.manualWb)) * 31 + Boolean.hashCode(this.ois)) * 31 + Boolean.hashCode(this.eis)) * 31 + Boolean.hashCode(this.aeLock)) * 31 + Boolean.hashCode(this.awbLock)) * 31;
        return Boolean.hashCode(this.hdr10) + hash8;
    }

    @Override
    public final String toString() {
        return "ControlCaps(zoom=" + this.zoom + ", zoomRatioApi=" + this.zoomRatioApi + ", maxDigitalZoom=" + this.maxDigitalZoom + ", torch=" + this.torch + ", afModes=" + this.afModes + ", minFocusDistance=" + this.minFocusDistance + ", focusPoint=" + this.focusPoint + ", aeRegions=" + this.aeRegions + ", evRange=" + this.evRange + ", evStep=" + this.evStep + ", isoRange=" + this.isoRange + ", exposureRange=" + this.exposureRange + ", awbModes=" + this.awbModes + ", manualWb=" + this.manualWb + ", ois=" + this.ois + ", eis=" + this.eis + ", aeLock=" + this.aeLock + ", awbLock=" + this.awbLock + ", hdr10=" + this.hdr10 + ")";
    }
}
