/*
 * Stores one paired PC: its id and name, the shared key, the addresses it was last reached at, and
 * when it was paired. copy returns a new instance that can change only the name and address list.
 */
package pcam.pairing;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PairedPc {
    public final String pcId;
    public final String pcName;
    public final byte[] sharedKey;
    public final List<String> lastAddresses;
    public final long pairedAt;

    public PairedPc(String pcId, String pcName, byte[] sharedKey, List<String> lastAddresses, long pairedAt) {
        // Only lastAddresses is checked for null here. The other references are stored as given.
        Intrinsics.checkNotNullParameter(lastAddresses, "lastAddresses");
        this.pcId = pcId;
        this.pcName = pcName;
        this.sharedKey = sharedKey;
        this.lastAddresses = lastAddresses;
        this.pairedAt = pairedAt;
    }

    // Bit 2 of the mask keeps the current name, bit 8 keeps the current addresses.
    public static PairedPc copy(PairedPc pc, String pcName, List lastAddresses, int mask) {
        String name = (mask & 2) != 0 ? pc.pcName : pcName;
        List addresses = (mask & 8) != 0 ? pc.lastAddresses : lastAddresses;
        // The id, shared key and pairing time are always carried over, so a copy cannot change
        // them.
        return new PairedPc(pc.pcId, name, pc.sharedKey, addresses, pc.pairedAt);
    }

    public final boolean equals(Object other) {
        if (!(other instanceof PairedPc)) {
            return false;
        }
        PairedPc that = (PairedPc) other;
        // The shared key is compared by content with Arrays.equals, not by reference.
        return Objects.equals(that.pcId, this.pcId) && Objects.equals(that.pcName, this.pcName) && Arrays.equals(that.sharedKey, this.sharedKey) && Objects.equals(that.lastAddresses, this.lastAddresses) && that.pairedAt == this.pairedAt;
    }

    public final int hashCode() {
        // The hash uses only pcId, which stays consistent with equals because equal instances
        // always have the same pcId.
        return this.pcId.hashCode();
    }

    public final String toString() {
        // sharedKey and pairedAt are left out of this string.
        return "PairedPc(" + this.pcId + ", " + this.pcName + ", addresses=" + this.lastAddresses + ")";
    }
}
