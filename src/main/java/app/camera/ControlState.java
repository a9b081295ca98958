/*
 * Snapshot of the camera control values currently requested, plus the logic that merges an
 * incoming JSON request into a new snapshot. toUpdate walks the request one control at a time,
 * checking each against ControlCaps. Every accepted change builds a fresh instance through
 * copy$default, so later steps see the results of earlier ones. This order matters: an iso or
 * exposure value forces aeMode "manual" after the aeMode step, and a kelvin value forces awbMode
 * "manual" after the awbMode step. The result is wrapped in an Update together with whether
 * autofocus should be triggered.
 */
package app.camera;

import android.util.Range;

import kotlinx.serialization.json.JsonObject;
import kotlin.Pair;
import app.compat.MapReaders;
import androidx.core.math.MathUtils;
import kotlin.math.MathKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ControlState {
    public final boolean aeLock;
    public final String aeMode;
    public final boolean awbLock;
    public final String awbMode;
    /**
     * Stays null until a request sets it; hashing and equality treat null as a value.
     */
    public final Long exposureTimeNs;
    /**
     * Only written together with afMode "manual", clamped to 0 up to the capability's focus bound.
     */
    public final double focusDistance;
    /**
     * Normalized x and y, each clamped into 0..1; null means no point is set.
     */
    public final Pair focusPoint;
    public final Integer iso;
    public final boolean ois;
    public final double zoomRatio;
    public final boolean torch;
    public final String afMode;
    public final int exposureCompensation;
    /**
     * Kept inside 2000..10000 by toUpdate; the short constructor starts it at 5500.
     */
    public final int whiteBalanceKelvin;

    public ControlState(double zoomRatio, boolean torch, String afMode, double focusDistance, Pair focusPoint, int exposureCompensation, String aeMode, Integer iso, Long exposureTimeNs, String awbMode, int whiteBalanceKelvin, boolean aeLock, boolean awbLock, boolean ois) {
        this.zoomRatio = zoomRatio;
        this.torch = torch;
        this.afMode = afMode;
        this.focusDistance = focusDistance;
        this.focusPoint = focusPoint;
        this.exposureCompensation = exposureCompensation;
        this.aeMode = aeMode;
        this.iso = iso;
        this.exposureTimeNs = exposureTimeNs;
        this.awbMode = awbMode;
        this.whiteBalanceKelvin = whiteBalanceKelvin;
        this.aeLock = aeLock;
        this.awbLock = awbLock;
        this.ois = ois;
    }

    /**
     * Mask bit 1 swaps zoomRatio for 1.0, bit 4 swaps afMode for "continuous", and bit 8192 swaps
     * ois for false. Every other field takes a fixed default: torch off, focus 0, no point, EV 0,
     * both modes "auto", 5500 K and locks off. Example: mask 8197 (1+4+8192) gives zoom 1.0,
     * "continuous" and ois false.
     */
    public ControlState(double zoomRatio, String afMode, boolean ois, int mask) {
        this((mask & 1) != 0 ? 1.0d : zoomRatio, false, (mask & 4) != 0 ? "continuous" : afMode, 0.0d, null, 0, "auto", null, null, "auto", 5500, false, false, (mask & 8192) != 0 ? false : ois);
    }

    // A set bit in mask keeps the field's current value; a clear bit takes the given argument.
    public static ControlState copy$default(ControlState controlState, double zoomRatio, boolean torch, String afMode, double focusDistance, Pair focusPoint, int exposureCompensation, String aeMode, Integer iso, Long exposureTimeNs, String awbMode, int whiteBalanceKelvin, boolean aeLock, boolean awbLock, boolean ois, int mask) {
        // Bits follow the parameter order: 1 zoom, 2 torch, 4 afMode, 8 focusDistance, 16
        // focusPoint, 32 EV, 64 aeMode, 128 iso, 256 exposure, 512 awbMode, 1024 kelvin, 2048
        // aeLock, 4096 awbLock, 8192 ois. All bits sum to 16383, so 16383 minus one bit's value
        // replaces just that field; 16382 changes only zoomRatio.
        double newZoomRatio = (mask & 1) != 0 ? controlState.zoomRatio : zoomRatio;
        boolean newTorch = (mask & 2) != 0 ? controlState.torch : torch;
        String newAfMode = (mask & 4) != 0 ? controlState.afMode : afMode;
        double newFocusDistance = (mask & 8) != 0 ? controlState.focusDistance : focusDistance;
        Pair newFocusPoint = (mask & 16) != 0 ? controlState.focusPoint : focusPoint;
        int newExposureCompensation = (mask & 32) != 0 ? controlState.exposureCompensation : exposureCompensation;
        String newAeMode = (mask & 64) != 0 ? controlState.aeMode : aeMode;
        Integer newIso = (mask & 128) != 0 ? controlState.iso : iso;
        Long newExposureTimeNs = (mask & 256) != 0 ? controlState.exposureTimeNs : exposureTimeNs;
        String newAwbMode = (mask & 512) != 0 ? controlState.awbMode : awbMode;
        int newWhiteBalanceKelvin = (mask & 1024) != 0 ? controlState.whiteBalanceKelvin : whiteBalanceKelvin;
        boolean newAeLock = (mask & 2048) != 0 ? controlState.aeLock : aeLock;
        boolean newAwbLock = (mask & 4096) != 0 ? controlState.awbLock : awbLock;
        boolean newOis = (mask & 8192) != 0 ? controlState.ois : ois;
        // Checked after merging, so a null argument is fine when its bit is set. A null afMode,
        // aeMode or awbMode that is actually taken throws.
        Intrinsics.checkNotNullParameter(newAfMode, "afMode");
        Intrinsics.checkNotNullParameter(newAeMode, "aeMode");
        Intrinsics.checkNotNullParameter(newAwbMode, "awbMode");
        return new ControlState(newZoomRatio, newTorch, newAfMode, newFocusDistance, newFocusPoint, newExposureCompensation, newAeMode, newIso, newExposureTimeNs, newAwbMode, newWhiteBalanceKelvin, newAeLock, newAwbLock, newOis);
    }

    /**
     * Controls may sit under a nested "controls" object or directly in the request. Each step
     * takes a value only when it is present, of the right type and supported by the caps.
     * Otherwise the prior state carries through unchanged.
     */
    public final Update toUpdate(JsonObject request, ControlCaps controlCaps) {
        Object obj = request.get("controls");
        // A "controls" key whose value is not an object is treated as absent, so the top-level
        // request is read instead.
        JsonObject controls = obj instanceof JsonObject ? (JsonObject) obj : null;
        if (controls == null) {
            controls = request;
        }
        Number requestedZoom = MapReaders.getNumber(controls, "zoomRatio");
        ControlState state;
        if (requestedZoom != null) {
            double doubleValue = requestedZoom.doubleValue();
            Range zoom = controlCaps.zoom;
            // Mask 16382 replaces only zoomRatio. With caps 1..8 a request of 0.5 becomes 1.0;
            // with null caps the request is dropped.
            state = zoom != null ? copy$default(this, MathUtils.clamp(doubleValue, ((Number) zoom.getLower()).floatValue(), ((Number) zoom.getUpper()).floatValue()), false, null, 0.0d, null, 0, null, null, null, null, 0, false, false, false, 16382) : this;
        } else {
            state = this;
        }
        Boolean requestedTorch = MapReaders.getBoolean(controls, "torch");
        if (requestedTorch != null) {
            boolean booleanValue = requestedTorch.booleanValue();
            if (controlCaps.torch) {
                // Applied only when the caps report a torch; mask 16381 replaces only torch.
                state = copy$default(state, 0.0d, booleanValue, null, 0.0d, null, 0, null, null, null, null, 0, false, false, false, 16381);
            }
        }
        String requestedAfMode = MapReaders.getString(controls, "afMode");
        List afModes = controlCaps.afModes;
        if (requestedAfMode != null && afModes.contains(requestedAfMode)) {
            state = copy$default(state, 0.0d, false, requestedAfMode, 0.0d, null, 0, null, null, null, null, 0, false, false, false, 16379);
        }
        Number requestedFocusDistance = MapReaders.getNumber(controls, "focusDistance");
        if (requestedFocusDistance != null) {
            double doubleValue = requestedFocusDistance.doubleValue();
            // Also forces afMode "manual". Mask 16371 (16383-4-8) replaces afMode and
            // focusDistance, so this overrides an afMode accepted just above.
            if (afModes.contains("manual")) {
                state = copy$default(state, 0.0d, false, "manual", MathUtils.clamp(doubleValue, 0.0d, controlCaps.minFocusDistance), null, 0, null, null, null, null, 0, false, false, false, 16371);
            }
        }
        Object obj2 = controls.get("focusPoint");
        JsonObject focusPoint = obj2 instanceof JsonObject ? (JsonObject) obj2 : null;
        boolean triggerAf;
        if (focusPoint != null) {
            Double x = MapReaders.getNumber(focusPoint, "x");
            Double y = MapReaders.getNumber(focusPoint, "y");
            if (controlCaps.focusPoint && x != null && y != null) {
                // Out-of-range coordinates are pulled to the edges, so x 1.4 becomes 1.0 and y
                // -0.2 becomes 0.0.
                Double clampedX = MathUtils.clamp(x, 0.0d, 1.0d);
                Double clampedY = MathUtils.clamp(y, 0.0d, 1.0d);
                state = copy$default(state, 0.0d, false, null, 0.0d, new Pair(clampedX, clampedY), 0, null, null, null, null, 0, false, false, false, 16367);
                // Checks the afMode after the afMode and focusDistance steps, so a focusDistance
                // in the same request leaves afMode "manual" and triggers nothing.
                if (afModes.contains("auto") && !Intrinsics.areEqual(state.afMode, "manual")) {
                    state = copy$default(state, 0.0d, false, "auto", 0.0d, null, 0, null, null, null, null, 0, false, false, false, 16379);
                    triggerAf = true;
                } else {
                    triggerAf = false;
                }
            } else {
                triggerAf = false;
            }
        } else {
            triggerAf = false;
        }
        // A focusPoint that is present but not an object clears the point
        if (controls.containsKey("focusPoint") && !(controls.get("focusPoint") instanceof JsonObject)) {
            // Mask 16367 replaces only focusPoint, here with null. A focusPoint object missing x
            // or y, by contrast, leaves the old point in place.
            state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, null, null, null, null, 0, false, false, false, 16367);
        }
        Number requestedEv = MapReaders.getNumber(controls, "exposureCompensation");
        if (requestedEv != null) {
            double doubleValue = requestedEv.doubleValue();
            Range evRange = controlCaps.evRange;
            if (evRange != null) {
                // Rounded then clamped as ints: 2.6 rounds to 3, and with caps -2..2 becomes 2.
                // Mask 16351 replaces only exposureCompensation.
                state = copy$default(state, 0.0d, false, null, 0.0d, null, MathUtils.clamp(MathKt.roundToInt(doubleValue), ((Number) evRange.getLower()).intValue(), ((Number) evRange.getUpper()).intValue()), null, null, null, null, 0, false, false, false, 16351);
            }
        }
        String requestedAeMode = MapReaders.getString(controls, "aeMode");
        Range exposureRange = controlCaps.exposureRange;
        Range isoRange = controlCaps.isoRange;
        // "auto" is always taken; "manual" needs both iso and exposure ranges; any other string is
        // ignored.
        if (requestedAeMode != null && (requestedAeMode.equals("auto") || (requestedAeMode.equals("manual") && isoRange != null && exposureRange != null))) {
            state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, requestedAeMode, null, null, null, 0, false, false, false, 16319);
        }
        Number requestedIso = MapReaders.getNumber(controls, "iso");
        if (requestedIso != null) {
            double doubleValue2 = requestedIso.doubleValue();
            if (isoRange != null) {
                // Mask 16191 (16383-64-128) sets iso and forces aeMode "manual", so iso overrides
                // an aeMode "auto" from the same request.
                state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, "manual", Integer.valueOf(MathUtils.clamp(MathKt.roundToInt(doubleValue2), ((Number) isoRange.getLower()).intValue(), ((Number) isoRange.getUpper()).intValue())), null, null, 0, false, false, false, 16191);
            }
        }
        Number requestedExposure = MapReaders.getLong(controls, "exposureTimeNs");
        if (requestedExposure != null) {
            long longValue = requestedExposure.longValue();
            if (exposureRange != null) {
                // Clamped as longs against exposureRange. Mask 16063 (16383-64-256) also forces
                // aeMode "manual".
                state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, "manual", null, Long.valueOf(MathUtils.clamp(longValue, ((Number) exposureRange.getLower()).longValue(), ((Number) exposureRange.getUpper()).longValue())), null, 0, false, false, false, 16063);
            }
        }
        String requestedAwbMode = MapReaders.getString(controls, "awbMode");
        if (requestedAwbMode != null && controlCaps.awbModes.contains(requestedAwbMode)) {
            // Accepted only if listed in the caps; mask 15871 replaces only awbMode.
            state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, null, null, null, requestedAwbMode, 0, false, false, false, 15871);
        }
        Number requestedKelvin = MapReaders.getNumber(controls, "whiteBalanceKelvin");
        if (requestedKelvin != null) {
            double doubleValue3 = requestedKelvin.doubleValue();
            if (controlCaps.manualWb) {
                // Mask 14847 (16383-512-1024) sets the kelvin and forces awbMode "manual".
                // Example: 12000.4 rounds to 12000 and clamps to 10000.
                state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, null, null, null, "manual", MathUtils.clamp(MathKt.roundToInt(doubleValue3), 2000, 10000), false, false, false, 14847);
            }
        }
        Boolean requestedAeLock = MapReaders.getBoolean(controls, "aeLock");
        if (requestedAeLock != null) {
            boolean booleanValue = requestedAeLock.booleanValue();
            if (controlCaps.aeLock) {
                // Needs aeLock support; mask 14335 replaces only aeLock. Mask 12287 for awbLock
                // and 8191 for ois below follow the same pattern.
                state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, null, null, null, null, 0, booleanValue, false, false, 14335);
            }
        }
        Boolean requestedAwbLock = MapReaders.getBoolean(controls, "awbLock");
        if (requestedAwbLock != null) {
            boolean booleanValue2 = requestedAwbLock.booleanValue();
            if (controlCaps.awbLock) {
                state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, null, null, null, null, 0, false, booleanValue2, false, 12287);
            }
        }
        Boolean requestedOis = MapReaders.getBoolean(controls, "ois");
        if (requestedOis != null) {
            boolean booleanValue3 = requestedOis.booleanValue();
            if (controlCaps.ois) {
                state = copy$default(state, 0.0d, false, null, 0.0d, null, 0, null, null, null, null, 0, false, false, booleanValue3, 8191);
            }
        }
        // Autofocus is only triggered while the resulting mode is still "auto"
        boolean triggerAfResult = Intrinsics.areEqual(state.afMode, "auto") ? triggerAf : false;
        return new Update(state, triggerAfResult);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ControlState)) {
            return false;
        }
        ControlState controlState = (ControlState) obj;
        return Double.compare(this.zoomRatio, controlState.zoomRatio) == 0 && this.torch == controlState.torch && Intrinsics.areEqual(this.afMode, controlState.afMode) && Double.compare(this.focusDistance, controlState.focusDistance) == 0 && Intrinsics.areEqual(this.focusPoint, controlState.focusPoint) && this.exposureCompensation == controlState.exposureCompensation && Intrinsics.areEqual(this.aeMode, controlState.aeMode) && Intrinsics.areEqual(this.iso, controlState.iso) && Intrinsics.areEqual(this.exposureTimeNs, controlState.exposureTimeNs) && Intrinsics.areEqual(this.awbMode, controlState.awbMode) && this.whiteBalanceKelvin == controlState.whiteBalanceKelvin && this.aeLock == controlState.aeLock && this.awbLock == controlState.awbLock && this.ois == controlState.ois;
    }

    @Override
    public final int hashCode() {
        int hash = ((Double.hashCode(this.zoomRatio) * 31 + Boolean.hashCode(this.torch)) * 31 + this.afMode.hashCode()) * 31;
        int hash1 = (Double.hashCode(this.focusDistance) + hash) * 31;
        Pair focusPoint = this.focusPoint;
        int hash2 = (hash1 + (focusPoint == null ? 0 : focusPoint.hashCode())) * 31;
        int hash3 = ((hash2 + Integer.hashCode(this.exposureCompensation)) * 31 + this.aeMode.hashCode()) * 31;
        Integer num = this.iso;
        int hash4 = (hash3 + (num == null ? 0 : num.hashCode())) * 31;
        Long l = this.exposureTimeNs;
        int hash5 = ((hash4 + (l != null ? l.hashCode() : 0)) * 31 + this.awbMode.hashCode()) * 31;
        int hash6 = (((hash5 + Integer.hashCode(this.whiteBalanceKelvin)) * 31 + Boolean.hashCode(this.aeLock)) * 31 + Boolean.hashCode(this.awbLock)) * 31;
        return Boolean.hashCode(this.ois) + hash6;
    }

    @Override
    public final String toString() {
        return "ControlState(zoomRatio=" + this.zoomRatio + ", torch=" + this.torch + ", afMode=" + this.afMode + ", focusDistance=" + this.focusDistance + ", focusPoint=" + this.focusPoint + ", exposureCompensation=" + this.exposureCompensation + ", aeMode=" + this.aeMode + ", iso=" + this.iso + ", exposureTimeNs=" + this.exposureTimeNs + ", awbMode=" + this.awbMode + ", whiteBalanceKelvin=" + this.whiteBalanceKelvin + ", aeLock=" + this.aeLock + ", awbLock=" + this.awbLock + ", ois=" + this.ois + ")";
    }
}
