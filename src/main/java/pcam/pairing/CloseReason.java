package pcam.pairing;

/**
 * local tells whether this side ended the session. peerBye is the peer's goodbye text, and error
 * is the failure; each may be null.
 */
public final class CloseReason {
    public final boolean local;
    public final Throwable error;
    public final String peerBye;

    /**
     * Parameters run local, peerBye, error, which differs from the field order.
     */
    public CloseReason(boolean local, String str, Throwable th) {
        this.local = local;
        this.peerBye = str;
        this.error = th;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CloseReason)) {
            return false;
        }
        CloseReason closeReason = (CloseReason) obj;
        return this.local == closeReason.local && kotlin.jvm.internal.Intrinsics.areEqual(this.peerBye, closeReason.peerBye) && kotlin.jvm.internal.Intrinsics.areEqual(this.error, closeReason.error);
    }

    public final int hashCode() {
        int hash = Boolean.hashCode(this.local) * 31;
        String str = this.peerBye;
        int hash2 = (hash + (str == null ? 0 : str.hashCode())) * 31;
        Throwable th = this.error;
        return hash2 + (th != null ? th.hashCode() : 0);
    }

    public final String toString() {
        return "CloseReason(local=" + this.local + ", peerBye=" + this.peerBye + ", error=" + this.error + ")";
    }
}
