package app.camera;

import android.util.Size;

import app.discovery.DiscoveredPc;
import app.rank.RankedItem;
import app.ui.ComposeScreens;
import pcam.pairing.PairedPc;
import v2.i_2;

import java.util.Comparator;
import java.util.Locale;

/**
 * Picks one of several orderings by mode. The raw casts require both arguments to be of the type
 * that mode expects; otherwise compare throws ClassCastException.
 */
public final class OrderComparator implements Comparator {
    public final int mode;

    public OrderComparator(int i) {
        this.mode = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Larger areas first
                Size size = (Size) obj2;
                // Passing obj2's area first reverses the order, so 1920x1080 (2073600) comes
                // before 1280x720 (921600).
                Integer valueOf = Integer.valueOf(size.getWidth() * size.getHeight());
                Size size2 = (Size) obj;
                return ComposeScreens.compareNullable(valueOf, Integer.valueOf(size2.getWidth() * size2.getHeight()));
            case 1:
                DiscoveredPc discoveredPc = (DiscoveredPc) obj;
                // Locale.ROOT keeps lowercasing the same whatever the device language is, so name
                // order does not shift with the user's locale.
                Locale locale = Locale.ROOT;
                String lowerCase = discoveredPc.name.toLowerCase(locale);
                i_2.d("toLowerCase(...)", lowerCase);
                String lowerCase2 = ((DiscoveredPc) obj2).name.toLowerCase(locale);
                i_2.d("toLowerCase(...)", lowerCase2);
                return ComposeScreens.compareNullable(lowerCase, lowerCase2);
            case 2:
                PairedPc pairedPc = (PairedPc) obj;
                Locale locale2 = Locale.ROOT;
                String lowerCase3 = pairedPc.pcName.toLowerCase(locale2);
                i_2.d("toLowerCase(...)", lowerCase3);
                String lowerCase4 = ((PairedPc) obj2).pcName.toLowerCase(locale2);
                i_2.d("toLowerCase(...)", lowerCase4);
                return ComposeScreens.compareNullable(lowerCase3, lowerCase4);
            default:
                RankedItem rankedItem = (RankedItem) obj;
                RankedItem rankedItem2 = (RankedItem) obj2;
                // Any mode other than 0, 1 or 2 falls through to this rank ordering, with lower
                // rank first.
                return rankedItem.rank - rankedItem2.rank;
        }
    }
}
