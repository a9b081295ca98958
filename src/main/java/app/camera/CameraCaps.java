/*
 * Holds the capabilities gathered for one camera and answers two frame-rate lookups from them.
 * findAeFpsRange picks a range from the stored aeFpsRanges list through a chain of three passes,
 * each tried only when the one before finds nothing. findHighSpeedFpsRange asks the stored
 * CameraCharacteristics for the high-speed ranges of one output size. The constructor sets every
 * field once and keeps the lists as given. equals, hashCode and toString cover all fourteen fields
 * in declaration order, so two instances are equal only when every field matches.
 */
package app.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraCaps {
    public final String id;
    public final String facing;
    public final String lens;
    public final String name;
    public final double focal35;
    public final int sensorOrientation;
    public final boolean logicalMulti;
    public final List presets;
    public final List modes;
    public final ControlCaps controls;
    public final boolean timestampRealtime;
    public final Rect activeArray;
    /**
     * findAeFpsRange casts each element to Range and its bounds to Integer or Number. An empty
     * list sends that method straight to its final fallback.
     */
    public final List aeFpsRanges;
    /**
     * findHighSpeedFpsRange queries this on every call to get the stream configuration map;
     * nothing read from it is cached.
     */
    public final CameraCharacteristics characteristics;

    public CameraCaps(String id, String facing, String lens, String name, double focal35, int sensorOrientation, boolean logicalMulti, List presets, List modes, ControlCaps controls, boolean timestampRealtime, Rect activeArray, List aeFpsRanges, CameraCharacteristics characteristics) {
        this.id = id;
        this.facing = facing;
        this.lens = lens;
        this.name = name;
        this.focal35 = focal35;
        this.sensorOrientation = sensorOrientation;
        this.logicalMulti = logicalMulti;
        this.presets = presets;
        this.modes = modes;
        this.controls = controls;
        this.timestampRealtime = timestampRealtime;
        this.activeArray = activeArray;
        this.aeFpsRanges = aeFpsRanges;
        this.characteristics = characteristics;
    }

    // Exact [fps, fps] range, else the range ending at fps with the highest lower bound,
    // else the range whose upper bound is closest above fps, else a new [fps, fps].
    public final Range findAeFpsRange(int fps) {
        // First pass: a linear scan that stops at the first range whose bounds both equal fps. obj
        // is left null when the scan runs off the end, and that null is what starts the next pass.
        Object obj;
        Iterator it = this.aeFpsRanges.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            Range range = (Range) obj;
            Integer num = (Integer) range.getLower();
            if (num != null && num.intValue() == fps) {
                Integer num2 = (Integer) range.getUpper();
                if (num2 != null && num2.intValue() == fps) {
                    break;
                }
            }
        }
        // Example: for fps = 30 with [15,30] and [30,30] listed, [30,30] is returned.
        Range result = (Range) obj;
        if (result == null) {
            // Second pass, reached only without an exact match: collect, in list order, the ranges
            // whose upper bound is exactly fps.
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : this.aeFpsRanges) {
                Integer num3 = (Integer) ((Range) obj2).getUpper();
                if (num3 != null && num3.intValue() == fps) {
                    arrayList.add(obj2);
                }
            }
            Iterator it2 = arrayList.iterator();
            Object next;
            if (it2.hasNext()) {
                next = it2.next();
                if (it2.hasNext()) {
                    // Example: for fps = 30 with [15,30] and [24,30], [24,30] wins. The strict
                    // comparison keeps the first of equal lower bounds.
                    Comparable bestLower = (Integer) ((Range) next).getLower();
                    do {
                        Object candidate = it2.next();
                        Comparable lower = (Integer) ((Range) candidate).getLower();
                        if (bestLower.compareTo(lower) < 0) {
                            next = candidate;
                            bestLower = lower;
                        }
                    } while (it2.hasNext());
                }
            } else {
                next = null;
            }
            result = (Range) next;
            if (result == null) {
                // Third pass: collect the ranges whose upper bound is at least fps. Here the upper
                // bound is unboxed with no null check, so every listed upper bound must be
                // non-null once this pass is reached.
                ArrayList arrayList2 = new ArrayList();
                for (Object obj3 : this.aeFpsRanges) {
                    if (((Number) ((Range) obj3).getUpper()).intValue() >= fps) {
                        arrayList2.add(obj3);
                    }
                }
                Iterator it3 = arrayList2.iterator();
                if (it3.hasNext()) {
                    next = it3.next();
                    if (it3.hasNext()) {
                        // Example: for fps = 25 with [15,30] and [24,60], [15,30] wins because 5 <
                        // 35. Ties keep the earlier range.
                        int bestGap = ((Number) ((Range) next).getUpper()).intValue() - fps;
                        do {
                            Object candidate = it3.next();
                            int gap = ((Number) ((Range) candidate).getUpper()).intValue() - fps;
                            if (bestGap > gap) {
                                next = candidate;
                                bestGap = gap;
                            }
                        } while (it3.hasNext());
                    }
                }
                result = (Range) next;
                // Example: fps = 240 with only [15,30] and [30,60] listed fails all three passes
                // and yields [240,240]. An empty list gives [fps, fps] for any fps.
                if (result == null) {
                    // With no upper bound at or above fps, the returned range may not be one the
                    // device lists.
                    result = new Range(Integer.valueOf(fps), Integer.valueOf(fps));
                }
            }
        }
        return result;
    }

    /**
     * Returns the high-speed range that is exactly [fps, fps] for size width x height. Returns null when
     * there is no configuration map, no match, or the size is unsupported
     * (IllegalArgumentException).
     */
    public final Range findHighSpeedFpsRange(int width, int height, int fps) {
        // The map is fetched again on each call. A device without one gets null, the same answer
        // as when no range matches.
        StreamConfigurationMap streamConfigurationMap = (StreamConfigurationMap) this.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamConfigurationMap == null) {
            return null;
        }
        try {
            // Only a fixed range counts. For fps = 120 with [30,120] and [120,120] listed for the
            // size, [30,120] is passed over and [120,120] is returned.
            for (Range<Integer> range : streamConfigurationMap.getHighSpeedVideoFpsRangesFor(new Size(width, height))) {
                Integer lower = range.getLower();
                if (lower != null && lower.intValue() == fps) {
                    Integer upper = range.getUpper();
                    if (upper != null && upper.intValue() == fps) {
                        return range;
                    }
                }
            }
            return null;
        } catch (IllegalArgumentException unused) {
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CameraCaps) {
            CameraCaps cameraCaps = (CameraCaps) obj;
            // Double.compare treats two NaN focal lengths as equal and treats 0.0 and -0.0 as
            // different, which matches Double.hashCode below. Object fields go through
            // Intrinsics.areEqual, which accepts nulls on either side.
            if (Intrinsics.areEqual(this.id, cameraCaps.id) && Intrinsics.areEqual(this.facing, cameraCaps.facing) && Intrinsics.areEqual(this.lens, cameraCaps.lens) && Intrinsics.areEqual(this.name, cameraCaps.name) && Double.compare(this.focal35, cameraCaps.focal35) == 0 && this.sensorOrientation == cameraCaps.sensorOrientation && this.logicalMulti == cameraCaps.logicalMulti && Intrinsics.areEqual(this.presets, cameraCaps.presets) && Intrinsics.areEqual(this.modes, cameraCaps.modes) && Intrinsics.areEqual(this.controls, cameraCaps.controls) && this.timestampRealtime == cameraCaps.timestampRealtime && Intrinsics.areEqual(this.activeArray, cameraCaps.activeArray) && Intrinsics.areEqual(this.aeFpsRanges, cameraCaps.aeFpsRanges) && Intrinsics.areEqual(this.characteristics, cameraCaps.characteristics)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the fields in the same order as equals. Unlike equals, it
        // calls hashCode on each object field directly, so every object field must be non-null for
        // hashing.
        int hash = (((this.id.hashCode() * 31 + this.facing.hashCode()) * 31 + this.lens.hashCode()) * 31 + this.name.hashCode()) * 31;
        int hash2 = (Double.hashCode(this.focal35) + hash) * 31;
        int hash3 = ((hash2 + Integer.hashCode(this.sensorOrientation)) * 31 + Boolean.hashCode(this.logicalMulti)) * 31;
        int hash4 = (this.presets.hashCode() + hash3) * 31;
        int hash5 = (this.modes.hashCode() + hash4) * 31;
        int hash6 = ((this.controls.hashCode() + hash5) * 31 + Boolean.hashCode(this.timestampRealtime)) * 31;
        int hash7 = (this.activeArray.hashCode() + hash6) * 31;
        int hash8 = (this.aeFpsRanges.hashCode() + hash7) * 31;
        return this.characteristics.hashCode() + hash8;
    }

    @Override
    public final String toString() {
        // Lists and nested objects print through their own toString, including the full
        // characteristics object.
        return "CameraCaps(id=" + this.id + ", facing=" + this.facing + ", lens=" + this.lens + ", name=" + this.name + ", focal35=" + this.focal35 + ", sensorOrientation=" + this.sensorOrientation + ", logicalMulti=" + this.logicalMulti + ", presets=" + this.presets + ", modes=" + this.modes + ", controls=" + this.controls + ", timestampRealtime=" + this.timestampRealtime + ", activeArray=" + this.activeArray + ", aeFpsRanges=" + this.aeFpsRanges + ", characteristics=" + this.characteristics + ")";
    }
}
