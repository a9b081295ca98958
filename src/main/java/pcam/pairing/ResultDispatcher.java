/*
 * Runnable that reads one message through client.readKnownMessage and publishes either that
 * message or the thrown failure through the shared AtomicReference, then opens done. For any value
 * other than a Frame of type 9, it also triggers the shared CompletionLatch. It records the
 * frame's type name, or "closed" for a non-Frame, as the error. It then opens abortLatch and runs
 * the callbacks that were pending, but only if no abort has happened yet.
 */
package pcam.pairing;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

public final class ResultDispatcher implements Runnable {
    public final AtomicReference result;
    public final PairingClient client;
    public final CountDownLatch done;
    public final CompletionLatch completion;

    public ResultDispatcher(AtomicReference result, PairingClient client, CountDownLatch done, CompletionLatch completion) {
        this.result = result;
        this.client = client;
        this.done = done;
        this.completion = completion;
    }

    @Override
    public final void run() {
        AtomicReference atomicReference = this.result;
        try {
            atomicReference.set(this.client.readKnownMessage());
        } catch (Throwable failure) {
            // Catching Throwable guarantees that done is counted down, so readers must check
            // whether the stored value is a Throwable.
            atomicReference.set(failure);
        }
        // done opens before the abort handling, so a waiter may read the result before the
        // callbacks have run.
        this.done.countDown();
        Object value = atomicReference.get();
        boolean isFrame = value instanceof Frame;
        // message type 9 leaves the pending callbacks untouched
        if (!isFrame || ((Frame) value).type != 9) {
            String typeName;
            if (isFrame) {
                typeName = MessageTypes.typeName(((Frame) value).type);
            } else {
                typeName = "closed";
            }
            Iterable pendingCallbacks;
            synchronized (this.completion) {
                // An already open latch means the abort has already happened, so this run leaves
                // error and the callbacks alone.
                if (this.completion.abortLatch.getCount() == 0L) {
                    return;
                }
                this.completion.error = typeName;
                this.completion.abortLatch.countDown();
                // Copying and clearing inside the monitor means callbacks taken here are not run
                // again by a later dispatch.
                pendingCallbacks = CollectionsKt.toList(this.completion.pendingCallbacks);
                this.completion.pendingCallbacks.clear();
            }
            // Callbacks run on a copy after the lock is released, so a callback that locks completion
            // cannot deadlock this thread.
            for (Function0 callback : (Iterable<Function0>) pendingCallbacks) {
                callback.invoke();
            }
        }
    }
}
