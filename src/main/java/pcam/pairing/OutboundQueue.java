package pcam.pairing;

import stream.StreamSocket;

import channels.Sink;

import callbacks.Callback;

import collections.RingBuffer;

import functions.Function;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class OutboundQueue {
    public final FrameWriter config;
    public boolean closed;
    public final Condition drained;
    public final int maxBuffers;
    public final Condition notEmpty;
    public long pendingBytes;
    public long pendingFrames;
    public final StreamSocket socket;
    public volatile int state;
    public final Sink sink;
    public final Function listener;
    /**
     * Guards the queues, the pool and the plain fields below. notEmpty is signaled on enqueue, and
     * drained is awaited in awaitDrain.
     */
    public final ReentrantLock lock;
    public final RingBuffer queued;
    public final RingBuffer priority;
    public final RingBuffer flushQueue;
    public final RingBuffer pool;
    public volatile boolean running;
    public volatile BitrateController session;
    public volatile long lastSendNanos;
    public volatile long lastRecvNanos;
    public volatile long lastPingNanos;
    public int sequence;
    public boolean ready;
    public boolean flushing;
    public long lastFlushNanos;

    public OutboundQueue(FrameWriter frameWriter, StreamSocket streamSocket, int state, Sink sink, Callback listener) {
        this.config = frameWriter;
        this.socket = streamSocket;
        this.state = state;
        this.maxBuffers = 6;
        this.sink = sink;
        this.listener = listener;
        this.lock = new ReentrantLock();
        this.notEmpty = this.lock.newCondition();
        this.drained = this.lock.newCondition();
        this.queued = new RingBuffer();
        this.priority = new RingBuffer();
        this.flushQueue = new RingBuffer();
        this.pool = new RingBuffer();
        this.ready = true;
        // -2^62 is a far-past value, so subtracting it from System.nanoTime() stays large and does
        // not overflow.
        this.lastFlushNanos = -4611686018427387904L;
    }

    // Reuses a pooled buffer of at least the given size, or grows or allocates one.
    public final PacketBuffer obtainBuffer(int i) {
        Iterator it = this.pool.iterator();
        while (it.hasNext()) {
            PacketBuffer packetBuffer = (PacketBuffer) it.next();
            if (packetBuffer.data.length >= i) {
                it.remove();
                return packetBuffer;
            }
        }
        RingBuffer ringBuffer = this.pool;
        PacketBuffer packetBuffer2 = ringBuffer.isEmpty() ? null : (PacketBuffer) ringBuffer.removeLast();
        byte[] previous = packetBuffer2 != null ? packetBuffer2.data : null;
        int max = Math.max(i, Math.max(((previous != null ? previous.length : 0) * 3) / 2, 4096));
        if (packetBuffer2 != null) {
            // The old contents are not carried over.
            packetBuffer2.data = new byte[max];
            return packetBuffer2;
        }
        byte[] data = new byte[max];
        PacketBuffer created = new PacketBuffer();
        created.data = data;
        return created;
    }

    // Waits up to 500 ms for the queues to drain while running.
    public final void awaitDrain() throws InterruptedException {
        long nanoTime = System.nanoTime();
        long nanos = TimeUnit.MILLISECONDS.toNanos(500L) + nanoTime;
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            while (this.running && (this.closed || !this.queued.isEmpty() || !this.priority.isEmpty() || !this.flushQueue.isEmpty())) {
                long remaining = nanos - System.nanoTime();
                if (remaining <= 0) {
                    return;
                }
                this.drained.awaitNanos(remaining);
            }
            if (this.queued.isEmpty() && this.priority.isEmpty() && this.flushQueue.isEmpty()) {
                boolean wasClosed = this.closed;
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void enqueuePacket(int type, byte[] payload) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // The layout is one type byte (low 8 bits only) followed by the payload, so a 10-byte
            // payload gives length 11.
            PacketBuffer obtainBuffer = obtainBuffer(payload.length + 1);
            byte[] data = obtainBuffer.data;
            data[0] = (byte) type;
            System.arraycopy(payload, 0, data, 1, payload.length);
            obtainBuffer.length = payload.length + 1;
            this.queued.addLast(obtainBuffer);
            this.notEmpty.signal();
        } finally {
            reentrantLock.unlock();
        }
    }

    public final void reset() {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            while (!this.flushQueue.isEmpty()) {
                this.pool.addLast(this.flushQueue.removeFirst());
            }
            // Keeps at most 24 pooled buffers, dropping the oldest. queued and priority are left
            // as they are.
            while (this.pool.size() > 24) {
                this.pool.removeFirst();
            }
            this.sequence = 0;
            this.ready = true;
            this.flushing = false;
            this.lastFlushNanos = -4611686018427387904L;
        } finally {
            reentrantLock.unlock();
        }
    }
}
