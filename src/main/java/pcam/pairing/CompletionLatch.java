/*
 * One-shot abort signal: ResultDispatcher sets error, opens abortLatch and drains pendingCallbacks
 * together under this object's monitor.
 */
package pcam.pairing;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public final class CompletionLatch {
    public final CountDownLatch abortLatch;
    public volatile String error;
    public final ArrayList pendingCallbacks;

    public CompletionLatch() {
        this.pendingCallbacks = new ArrayList();
        this.abortLatch = new CountDownLatch(1);
    }
}
