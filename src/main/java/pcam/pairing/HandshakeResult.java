/*
 * Bundles what a finished handshake yields. It holds the PC's id and name, a pair key, the session
 * keys, a newlyPaired flag and the ConnectionMode used. hashCode hashes the key bytes by content.
 */
package pcam.pairing;

import java.util.Arrays;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;


/**
 * The outcome of a handshake.
 */
public final class HandshakeResult {
    public final boolean newlyPaired;
    public final ConnectionMode mode;
    public final String pcId;
    public final String pcName;
    public final byte[] pairKey;
    public final SessionKeys keys;

    /**
     * Parameter order differs from field order, since the flag and mode come last here.
     */
    public HandshakeResult(String pcId, String pcName, byte[] pairKey, SessionKeys keys, boolean newlyPaired, ConnectionMode mode) {
        // Only pcName is checked; a null one throws before any field is assigned.
        Intrinsics.checkNotNullParameter(pcName, "pcName");
        this.pcId = pcId;
        this.pcName = pcName;
        this.pairKey = pairKey;
        this.keys = keys;
        this.newlyPaired = newlyPaired;
        this.mode = mode;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HandshakeResult)) {
            return false;
        }
        HandshakeResult handshakeResult = (HandshakeResult) obj;
        return this.pcId.equals(handshakeResult.pcId) && Objects.equals(this.pcName, handshakeResult.pcName) && this.pairKey.equals(handshakeResult.pairKey) && this.keys.equals(handshakeResult.keys) && this.newlyPaired == handshakeResult.newlyPaired && this.mode == handshakeResult.mode;
    }

    public int hashCode() {
        int combined = (this.pcId.hashCode() * 31 + this.pcName.hashCode()) * 31;
        // Arrays.hashCode depends on the byte contents, so two arrays with equal bytes hash alike.
        int withKey = (Arrays.hashCode(this.pairKey) + combined) * 31;
        int withFlag = ((this.keys.hashCode() + withKey) * 31 + Boolean.hashCode(this.newlyPaired)) * 31;
        // mode contributes the enum constant's hashCode, which stays fixed within one run but may
        // differ between runs.
        return this.mode.hashCode() + withFlag;
    }

    public String toString() {
        String arrays = Arrays.toString(this.pairKey);
        return "HandshakeResult(pcId=" + this.pcId + ", pcName=" + this.pcName + ", pairKey=" + arrays + ", keys=" + this.keys + ", newlyPaired=" + this.newlyPaired + ", mode=" + this.mode + ")";
    }
}
