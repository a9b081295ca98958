package pcam.pairing;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

public final class ResultDispatcher implements Runnable {
    public final AtomicReference result;
    public final PairingClient task;
    public final CountDownLatch done;
    public final CompletionLatch pending;

    public ResultDispatcher(AtomicReference result, PairingClient task, CountDownLatch done, CompletionLatch pending) {
        this.result = result;
        this.task = task;
        this.done = done;
        this.pending = pending;
    }

    @Override
    public final void run() {
        AtomicReference atomicReference = this.result;
        try {
            atomicReference.set(this.task.readKnownMessage());
        } catch (Throwable th) {
            atomicReference.set(th);
        }
        // result is set before done is released, so a waiter on done sees it.
        this.done.countDown();
        Object value = atomicReference.get();
        boolean isFrame = value instanceof Frame;
        // message type 9 leaves the pending callbacks untouched
        if (!isFrame || ((Frame) value).type != 9) {
            String typeName;
            if (isFrame) {
                Set types = MessageTypes.knownTypes;
                typeName = MessageTypes.typeName(((Frame) value).type);
            } else {
                // Any non-Frame result, including a caught Throwable, is reported as closed.
                typeName = "closed";
            }
            Iterable pendingCallbacks;
            synchronized (this.pending) {
                // Only the first report releases the latch and runs the callbacks; later ones
                // return here.
                if (this.pending.connectedLatch.getCount() == 0L) {
                    return;
                }
                this.pending.error = typeName;
                this.pending.connectedLatch.countDown();
                pendingCallbacks = CollectionsKt.toList(this.pending.pendingCallbacks);
                this.pending.pendingCallbacks.clear();
            }
            // Callbacks run on a copy after the lock is released, so a callback that locks pending
            // cannot deadlock this thread.
            for (Function0 callback : (Iterable<Function0>) pendingCallbacks) {
                callback.invoke();
            }
        }
    }
}
