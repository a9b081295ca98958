/*
 * Immutable receiver report consumed by BitrateController.onFeedback. It has value-based equals,
 * hashCode and toString over all six fields.
 */
package pcam.pairing;


public final class Feedback {
    public final long lastFrameId;
    public final long framesReceived;
    /**
     * BitrateController.onFeedback counts any value above zero as congestion.
     */
    public final long framesDroppedPc;
    /**
     * BitrateController.onFeedback counts values above 50 as congestion.
     */
    public final long decodeQueueMs;
    public final long recvKbps;
    /**
     * A negative value means no sample: onFeedback then skips its latency window and the 60 ms
     * jump check.
     */
    public final int latencyMs;

    public Feedback(long lastFrameId, long framesReceived, long framesDroppedPc, long decodeQueueMs, long recvKbps, int latencyMs) {
        this.lastFrameId = lastFrameId;
        this.framesReceived = framesReceived;
        this.framesDroppedPc = framesDroppedPc;
        this.decodeQueueMs = decodeQueueMs;
        this.recvKbps = recvKbps;
        this.latencyMs = latencyMs;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Feedback)) {
            return false;
        }
        Feedback feedback = (Feedback) obj;
        return this.lastFrameId == feedback.lastFrameId && this.framesReceived == feedback.framesReceived && this.framesDroppedPc == feedback.framesDroppedPc && this.decodeQueueMs == feedback.decodeQueueMs && this.recvKbps == feedback.recvKbps && this.latencyMs == feedback.latencyMs;
    }

    public int hashCode() {
        // Each long is hashed with Long.hashCode and chained with a 31 multiplier in declaration
        // order.
        int combined = ((((Long.hashCode(this.lastFrameId) * 31 + Long.hashCode(this.framesReceived)) * 31 + Long.hashCode(this.framesDroppedPc)) * 31 + Long.hashCode(this.decodeQueueMs)) * 31 + Long.hashCode(this.recvKbps)) * 31;
        // latencyMs is added last, without a further multiply.
        return Integer.hashCode(this.latencyMs) + combined;
    }

    public String toString() {
        return "Feedback(lastFrameId=" + this.lastFrameId + ", framesReceived=" + this.framesReceived + ", framesDroppedPc=" + this.framesDroppedPc + ", decodeQueueMs=" + this.decodeQueueMs + ", recvKbps=" + this.recvKbps + ", latencyMs=" + this.latencyMs + ")";
    }
}
