/*
 * Device-wide capability container holding the camera list and a list of EncoderCaps. findEncoder
 * picks an encoder by exact codec string. toIntList turns a list of numbers into a JSON array of
 * ints.
 */
package app.camera;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElementKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DeviceCaps {
    public final ArrayList cameras;
    public final ArrayList encoders;

    public DeviceCaps(ArrayList cameras, ArrayList encoders) {
        this.cameras = cameras;
        this.encoders = encoders;
    }

    /**
     * Every element must be a Number and is truncated by intValue, so 2.9 becomes 2; the backing
     * list is presized to the input's size.
     */
    public static JsonArray toIntList(List list) {
        Iterator it = list.iterator();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        while (it.hasNext()) {
            arrayList.add(JsonElementKt.JsonPrimitive(Integer.valueOf(((Number) it.next()).intValue())));
        }
        return new JsonArray(arrayList);
    }

    /**
     * Linear scan in list order; returns the first encoder whose codec matches exactly, or null
     * when none does.
     */
    public final EncoderCaps findEncoder(String codec) {
        Intrinsics.checkNotNullParameter(codec, "codec");
        Iterator it = this.encoders.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Object next = it.next();
            if (Intrinsics.areEqual(((EncoderCaps) next).codec, codec)) {
                return (EncoderCaps) next;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceCaps)) {
            return false;
        }
        DeviceCaps deviceCaps = (DeviceCaps) obj;
        return this.cameras.equals(deviceCaps.cameras) && this.encoders.equals(deviceCaps.encoders);
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier scheme as the other records: cameras hash times 31 plus encoders
        // hash.
        return this.encoders.hashCode() + (this.cameras.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DeviceCaps(cameras=" + this.cameras + ", encoders=" + this.encoders + ")";
    }
}
