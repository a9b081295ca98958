/*
 * Holds two key byte arrays, one for each traffic direction as the field names give. equals
 * compares the arrays by reference, while hashCode and toString use their contents.
 */
package pcam.pairing;

import java.util.Arrays;
import java.util.Objects;

public final class SessionKeys {
    public final byte[] phoneToPc;
    public final byte[] pcToPhone;

    public SessionKeys(byte[] phoneToPc, byte[] pcToPhone) {
        this.phoneToPc = phoneToPc;
        this.pcToPhone = pcToPhone;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionKeys)) {
            return false;
        }
        SessionKeys sessionKeys = (SessionKeys) other;
        return Objects.equals(this.phoneToPc, sessionKeys.phoneToPc) && Objects.equals(this.pcToPhone, sessionKeys.pcToPhone);
    }

    public final int hashCode() {
        // Combines the content hashes as pcToPhone's hash plus 31 times phoneToPc's hash.
        return Arrays.hashCode(this.pcToPhone) + (Arrays.hashCode(this.phoneToPc) * 31);
    }

    public final String toString() {
        // Prints both keys as decimal byte arrays.
        return "SessionKeys(phoneToPc=" + Arrays.toString(this.phoneToPc) + ", pcToPhone=" + Arrays.toString(this.pcToPhone) + ")";
    }
}
