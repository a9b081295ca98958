/*
 * Holds the pairing details taken from a QR code: format version, PC id and name, candidate
 * addresses, port and token. Equality compares every field, comparing the token by its bytes.
 */
package pcam.pairing;

import java.util.ArrayList;
import java.util.Arrays;

public final class QrPairingInfo {
    public final int version;
    public final String pcId;
    public final String pcName;
    public final ArrayList addresses;
    public final int port;
    public final byte[] token;

    /**
     * The parameter order differs from the field order, with port second, so callers must pass
     * arguments in this order.
     */
    public QrPairingInfo(int version, int port, String pcId, String pcName, ArrayList addresses, byte[] token) {
        this.version = version;
        this.pcId = pcId;
        this.pcName = pcName;
        this.addresses = addresses;
        this.port = port;
        this.token = token;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof QrPairingInfo)) {
            return false;
        }
        QrPairingInfo that = (QrPairingInfo) other;
        // The string and list fields are compared with equals, so a null pcId, pcName or addresses
        // on the other instance throws.
        return that.version == this.version && that.pcId.equals(this.pcId) && that.pcName.equals(this.pcName) && that.addresses.equals(this.addresses) && that.port == this.port && Arrays.equals(that.token, this.token);
    }

    public final int hashCode() {
        // The hash uses only pcId, which equal instances always share.
        return this.pcId.hashCode();
    }

    public final String toString() {
        // The token bytes are printed as a decimal array.
        String string = Arrays.toString(this.token);
        return "QrPairingInfo(version=" + this.version + ", pcId=" + this.pcId + ", pcName=" + this.pcName + ", addresses=" + this.addresses + ", port=" + this.port + ", token=" + string + ")";
    }
}
