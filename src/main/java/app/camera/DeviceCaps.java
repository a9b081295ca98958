package app.camera;

import T2.e_2;
import app.json.JsonCodec;
import app.util.CollectionSizeUtils;
import v2.i_2;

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
     * Elements must be Numbers. intValue() drops any fraction, so a Double 29.97 becomes 29.
     * Element order is kept.
     */
    public static e_2 toIntList(List list) {
        Iterator it = list.iterator();
        ArrayList arrayList = new ArrayList(CollectionSizeUtils.capacityFor(list, 10));
        while (it.hasNext()) {
            arrayList.add(JsonCodec.toJson(Integer.valueOf(((Number) it.next()).intValue())));
        }
        return new e_2(arrayList);
    }

    /**
     * Returns the first encoder whose codec matches, or null when none does. A later entry with
     * the same codec is never returned.
     */
    public final EncoderCaps findEncoder(String codec) {
        i_2.e("codec", codec);
        Iterator it = this.encoders.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            Object next = it.next();
            if (i_2.a(((EncoderCaps) next).codec, codec)) {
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
        // Order-sensitive list comparison; both lists must be non-null.
        return this.cameras.equals(deviceCaps.cameras) && this.encoders.equals(deviceCaps.encoders);
    }

    @Override
    public final int hashCode() {
        return this.encoders.hashCode() + (this.cameras.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DeviceCaps(cameras=" + this.cameras + ", encoders=" + this.encoders + ")";
    }
}
