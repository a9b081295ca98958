package pcam.pairing;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * ResultDispatcher sets error and releases the one-count latch while synchronized on this object.
 */
public final class CompletionLatch {
    public final CountDownLatch connectedLatch;
    public volatile String error;
    public final ArrayList pendingCallbacks;

    public CompletionLatch() {
        this.pendingCallbacks = new ArrayList();
        this.connectedLatch = new CountDownLatch(1);
    }
}
