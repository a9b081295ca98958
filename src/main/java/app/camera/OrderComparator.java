/*
 * Comparator whose behaviour is chosen by mode. Mode 0 orders Size objects by pixel area, largest
 * first. Mode 1 orders DiscoveredPc entries by name, and any other mode orders PairedPc entries by
 * pcName. Both name modes ignore case.
 */
package app.camera;

import android.util.Size;

import app.discovery.DiscoveredPc;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import pcam.pairing.PairedPc;

import java.util.Comparator;
import java.util.Locale;

public final class OrderComparator implements Comparator {
    public final int mode;

    public OrderComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Larger areas first
                Size size = (Size) obj2;
                Integer valueOf = Integer.valueOf(size.getWidth() * size.getHeight());
                Size size2 = (Size) obj;
                return ComparisonsKt.compareValues(valueOf, Integer.valueOf(size2.getWidth() * size2.getHeight()));
            case 1:
                DiscoveredPc discoveredPc = (DiscoveredPc) obj;
                // Lowercasing with the root locale keeps ordering case-insensitive and the same on
                // every device locale.
                Locale locale = Locale.ROOT;
                String lowerCase = discoveredPc.name.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                String lowerCase2 = ((DiscoveredPc) obj2).name.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            default:
                // Any mode other than 0 or 1 lands here, so both arguments must be PairedPc or the
                // casts fail.
                PairedPc pairedPc = (PairedPc) obj;
                Locale locale2 = Locale.ROOT;
                String lowerCase3 = pairedPc.pcName.toLowerCase(locale2);
                Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                String lowerCase4 = ((PairedPc) obj2).pcName.toLowerCase(locale2);
                Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase3, lowerCase4);
        }
    }
}
