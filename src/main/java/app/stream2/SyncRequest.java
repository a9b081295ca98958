/*
 * Blocks a pairing request until the user accepts or rejects the shown code, waiting at most 180
 * seconds. A CompletableFuture is published in engine.handshakeFuture for other code to complete,
 * and a PairedState with the code and a display name is posted. The thread then waits, and the
 * field is reset to null whatever the outcome.
 */
package app.stream2;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.ui.PairingApprover;
import pcam.pairing.CompletionLatch;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SyncRequest implements PairingApprover {
    public final StreamEngine engine;
    public final String fallbackHost;

    public SyncRequest(StreamEngine engine, String fallbackHost) {
        this.engine = engine;
        this.fallbackHost = fallbackHost;
    }

    @Override
    public boolean requestApproval(String code, String pcName, CompletionLatch connectLatch) throws InterruptedException, ExecutionException {
        StreamEngine engine = this.engine;
        String fallbackHost = this.fallbackHost;
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        engine.handshakeFuture = future;
        Function0 completionCallback = () -> { future.complete(false); return Unit.INSTANCE; };
        boolean alreadyConnected;
        // The count check and the registration share the latch's lock. A latch whose abortLatch
        // already reached zero therefore gets no queued callback; the callback runs at once and
        // resolves the future as rejected.
        synchronized (connectLatch) {
            alreadyConnected = connectLatch.abortLatch.getCount() == 0;
            if (!alreadyConnected) {
                connectLatch.pendingCallbacks.add(completionCallback);
            }
        }
        if (alreadyConnected) {
            completionCallback.invoke();
        }
        // A stopped engine rejects immediately, though the state is still posted.
        if (engine.stopped) {
            future.complete(false);
        }
        // A blank PC name is replaced by fallbackHost for display.
        String shownName = StringsKt.isBlank(pcName) ? fallbackHost : pcName;
        engine.postState(new PairedState(code, shownName, false, fallbackHost));
        boolean accepted = false;
        try {
            // A timeout leaves accepted false. An ExecutionException or interruption propagates,
            // and a future completed with null fails the null check.
            Object result = future.get(180L, TimeUnit.SECONDS);
            Intrinsics.checkNotNull(result);
            accepted = ((Boolean) result).booleanValue();
        } catch (TimeoutException ignored) {
        } finally {
            engine.handshakeFuture = null;
        }
        return accepted;
    }
}
