/*
 * Describes why a session ended: whether this side closed it, the reason text the peer sent with
 * its goodbye, and any error that caused the close. Either of the last two may be null.
 */
package pcam.pairing;

import java.util.Objects;

public final class CloseReason {
    public final boolean local;
    public final Throwable error;
    public final String peerBye;

    public CloseReason(boolean local, String peerBye, Throwable error) {
        this.local = local;
        this.peerBye = peerBye;
        this.error = error;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two reasons are equal only when all three fields match. The error is compared with
        // Objects.equals, so two separate exception objects count as different.
        if (!(obj instanceof CloseReason)) {
            return false;
        }
        CloseReason closeReason = (CloseReason) obj;
        return this.local == closeReason.local && Objects.equals(this.peerBye, closeReason.peerBye) && Objects.equals(this.error, closeReason.error);
    }

    public final int hashCode() {
        // Builds the usual 31-multiplier hash over local, peerBye and error, counting null as 0.
        int hash = Boolean.hashCode(this.local) * 31;
        String peerBye = this.peerBye;
        int hash2 = (hash + (peerBye == null ? 0 : peerBye.hashCode())) * 31;
        Throwable error = this.error;
        return hash2 + (error != null ? error.hashCode() : 0);
    }

    public final String toString() {
        return "CloseReason(local=" + this.local + ", peerBye=" + this.peerBye + ", error=" + this.error + ")";
    }
}
