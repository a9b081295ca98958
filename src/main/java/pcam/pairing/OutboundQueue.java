/*
 * Buffers outbound packets for a sender thread, with every step guarded by one ReentrantLock.
 * enqueuePacket copies a type byte and payload into a pooled PacketBuffer, appends it to
 * normalQueue and signals available. reset sends bulk buffers back to the recentPackets pool and
 * restarts sequence, key-frame and flush state. awaitDrain blocks until nothing is sending or
 * queued, running turns false, or 500 ms pass. obtainBuffer touches the unsynchronized pool, so it
 * must run with the lock held, as both callers here do.
 */
package pcam.pairing;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.functions.Function1;

import kotlin.collections.ArrayDeque;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class OutboundQueue {
    public final FrameWriter writer;
    public boolean sending;
    public final Condition drained;
    public final int maxBuffers;
    public final Condition available;
    public long bytesSent;
    public long bulkSentCount;
    public final Function0<Long> clock;
    public volatile int maxQueueAgeMs;
    public final Function0<Unit> onStall;
    public final Function1<Throwable, Unit> errorHandler;
    /**
     * Guards the queues, the recentPackets pool and the plain fields below. available is signaled on enqueue, and
     * drained is awaited in awaitDrain.
     */
    public final ReentrantLock lock;
    public final ArrayDeque normalQueue;
    public final ArrayDeque urgentQueue;
    public final ArrayDeque bulkQueue;
    public final ArrayDeque recentPackets;
    public volatile boolean running;
    public volatile BitrateController bitrateController;
    public volatile long lastBytesSent;
    public volatile long droppedFrames;
    public volatile long lastRateTime;
    public int sequence;
    public boolean awaitingKeyFrame;
    public boolean flushing;
    public long lastStallNoticeTime;
    /** Set once the sender thread (DispatchTask 12) is started; startTime is the clock then. */
    public boolean started;
    public volatile long startTime;

    public OutboundQueue(FrameWriter writer, Function0<Long> clock, int maxQueueAgeMs, Function0<Unit> onStall, Function1<Throwable, Unit> errorHandler) {
        this.writer = writer;
        this.clock = clock;
        this.maxQueueAgeMs = maxQueueAgeMs;
        // The buffer limit is fixed at 6 and cannot be passed in.
        this.maxBuffers = 6;
        this.onStall = onStall;
        this.errorHandler = errorHandler;
        this.lock = new ReentrantLock();
        this.available = this.lock.newCondition();
        this.drained = this.lock.newCondition();
        this.normalQueue = new ArrayDeque();
        this.urgentQueue = new ArrayDeque();
        this.bulkQueue = new ArrayDeque();
        this.recentPackets = new ArrayDeque();
        // A new queue starts out waiting for a key frame; reset sets the same state again.
        this.awaitingKeyFrame = true;
        // Open from the start: records queued before the sender thread starts go out once it runs.
        this.running = true;
        // Starts at the far-past value -2^62, which reset restores.
        this.lastStallNoticeTime = -4611686018427387904L;
    }

    // Reuses a pooled buffer of at least the given size, or grows or allocates one.
    public final PacketBuffer obtainBuffer(int minSize) {
        // First pass takes the earliest pooled buffer whose array is large enough and returns it
        // as is, without clearing old bytes, length or timestamp.
        Iterator it = this.recentPackets.iterator();
        while (it.hasNext()) {
            PacketBuffer packetBuffer = (PacketBuffer) it.next();
            if (packetBuffer.data.length >= minSize) {
                it.remove();
                return packetBuffer;
            }
        }
        ArrayDeque pool = this.recentPackets;
        // Otherwise the newest pooled buffer is reused as a holder for a larger fresh array, or a
        // new holder is made when the pool is empty.
        PacketBuffer reused = pool.isEmpty() ? null : (PacketBuffer) pool.removeLast();
        byte[] previous = reused != null ? reused.data : null;
        // Size is the largest of minSize, 1.5 times the old length and 4096. With an old length of
        // 8192 and minSize 9000, max(9000, 12288, 4096) gives 12288; with an empty pool and
        // minSize 100 it gives 4096.
        int size = Math.max(minSize, Math.max(((previous != null ? previous.length : 0) * 3) / 2, 4096));
        if (reused != null) {
            reused.data = new byte[size];
            return reused;
        }
        byte[] data = new byte[size];
        PacketBuffer created = new PacketBuffer();
        created.data = data;
        return created;
    }

    // Waits up to 500 ms for the queues to drain while running.
    public final void awaitDrain() throws InterruptedException {
        long nanoTime = System.nanoTime();
        // The deadline is fixed before taking the lock, so time spent waiting for the lock counts
        // toward the 500 ms.
        long deadline = TimeUnit.MILLISECONDS.toNanos(500L) + nanoTime;
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // A set sending flag keeps the wait going even with all three queues empty, so the
            // caller also waits out a packet still being written.
            while (this.running && (this.sending || !this.normalQueue.isEmpty() || !this.urgentQueue.isEmpty() || !this.bulkQueue.isEmpty())) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    return;
                }
                // awaitNanos may return early on a signal or spuriously; the loop re-checks both
                // the queues and the remaining time.
                this.drained.awaitNanos(remaining);
            }
        } finally {
            lock.unlock();
        }
    }

    public final void enqueuePacket(int type, byte[] payload) {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // One extra byte holds the type tag, which the cast cuts to its low 8 bits.
            PacketBuffer buffer = obtainBuffer(payload.length + 1);
            byte[] data = buffer.data;
            data[0] = (byte) type;
            System.arraycopy(payload, 0, data, 1, payload.length);
            // length records the used bytes, because a pooled array may be longer than the packet.
            buffer.length = payload.length + 1;
            this.normalQueue.addLast(buffer);
            // signal wakes only one thread waiting on available.
            this.available.signal();
        } finally {
            lock.unlock();
        }
    }

    public final void reset() {
        ReentrantLock lock = this.lock;
        lock.lock();
        try {
            // Bulk packets are dropped, but their buffers go back to the pool for reuse.
            while (!this.bulkQueue.isEmpty()) {
                this.recentPackets.addLast(this.bulkQueue.removeFirst());
            }
            // Keeps at most 24 pooled buffers, dropping the oldest. normalQueue and urgentQueue are left
            // as they are.
            while (this.recentPackets.size() > 24) {
                this.recentPackets.removeFirst();
            }
            // Sequence numbering starts over at 0, and the queue again awaits a key frame.
            this.sequence = 0;
            this.awaitingKeyFrame = true;
            this.flushing = false;
            this.lastStallNoticeTime = -4611686018427387904L;
        } finally {
            lock.unlock();
        }
    }
}
