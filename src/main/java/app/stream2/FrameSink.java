package app.stream2;

import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

import pcam.pairing.BitrateController;
import pcam.pairing.OutboundQueue;
import pcam.pairing.PacketBuffer;
import pcam.pairing.PcSession;
import app.ui.ComposeScreens;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

public final class FrameSink {
    public final StreamEngine engine;

    public FrameSink(StreamEngine streamEngine) {
        this.engine = streamEngine;
    }

    public void sendError(String code, String message) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(message, "message");
        ErrorContinuation errorContinuation = new ErrorContinuation(this, code, message, null);
        this.engine.emitEvent(errorContinuation);
    }

    /**
     * Frames are dropped silently unless the engine is streaming and both controlChannel and
     * activeCamera are non-null.
     */
    public void onEncodedFrame(ByteBuffer buffer, long pts, boolean keyFrame) {
        PcSession pcSession;
        if (!this.engine.streaming || (pcSession = this.engine.controlChannel) == null) {
            return;
        }
        if (this.engine.activeCamera == null) {
            return;
        }
        if (!this.engine.firstFrameSent) {
            // Detect once whether encoder timestamps follow the monotonic or the boot-time clock.
            StreamEngine streamEngine = this.engine;
            // The flag is set before the check, so detection runs only on the first frame that
            // gets this far.
            streamEngine.firstFrameSent = true;
            // Both ages are in microseconds. A clock matches if pts lies 0 to 3,000,000 µs (3 s)
            // in its past. For example, a pts 10 s behind System.nanoTime but 0.5 s behind
            // elapsedRealtimeNanos selects BOOTTIME.
            long ageMono = (System.nanoTime() / 1000) - pts;
            long ageReal = (SystemClock.elapsedRealtimeNanos() / 1000) - pts;
            boolean realInRange = ageReal >= 0 && ageReal < 3000001;
            boolean monoInRange = ageMono >= 0 && ageMono < 3000001;
            // If both clocks match or neither does, the current bootTimeClock choice is kept.
            boolean useBootTime = (monoInRange && !realInRange) ? false : (realInRange && !monoInRange) ? true : streamEngine.bootTimeClock;
            if (useBootTime != streamEngine.bootTimeClock) {
                Log.w("StreamEngine", "encoder timestamps use " + (useBootTime ? "BOOTTIME" : "MONOTONIC") + " (ageMono=" + ageMono + "us ageReal=" + ageReal + "us)");
                streamEngine.bootTimeClock = useBootTime;
            }
        }
        OutboundQueue outboundQueue = pcSession.sender;
        int remaining = buffer.remaining();
        int orientation = this.engine.displayRotation();
        outboundQueue.getClass();
        int dropped;
        boolean notifyStall;
        long backlog;
        BitrateController bitrateController = outboundQueue.bitrateController;
        ReentrantLock reentrantLock = outboundQueue.lock;
        reentrantLock.lock();
        try {
            long now = ((Number) outboundQueue.clock.invoke()).longValue();
            if (!outboundQueue.awaitingKeyFrame) {
                long age = outboundQueue.bulkQueue.isEmpty() ? 0L : (now - ((PacketBuffer) outboundQueue.bulkQueue.first()).timestamp) / 1000;
                // Overflow means more than maxBuffers packets are queued, or the oldest one is
                // older than maxQueueAgeMs.
                if (outboundQueue.bulkQueue.size() > outboundQueue.maxBuffers || age > outboundQueue.maxQueueAgeMs) {
                    // Queue overflowed: drop everything pending and wait for the next key frame.
                    ArrayDeque pending = outboundQueue.bulkQueue;
                    dropped = pending.size();
                    while (!pending.isEmpty()) {
                        outboundQueue.recentPackets.addLast(pending.removeFirst());
                    }
                    ArrayDeque pool = outboundQueue.recentPackets;
                    // Returned buffers are recycled through pool, which is trimmed to 24 entries.
                    while (pool.size() > 24) {
                        pool.removeFirst();
                    }
                    outboundQueue.flushing = true;
                    outboundQueue.awaitingKeyFrame = true;
                    // -2^62 makes now minus this value clear the 500000 threshold, so the first
                    // stall notice after an overflow fires at once. The subtraction cannot
                    // overflow while now is below 2^62.
                    outboundQueue.lastStallNoticeTime = -4611686018427387904L;
                } else {
                    dropped = 0;
                }
            } else {
                dropped = 0;
            }
            boolean resumed;
            // While awaitingKeyFrame is set, only a key frame restarts sending. Other frames count as
            // dropped, and a stall notice fires at most once per 500000 units of now.
            if (outboundQueue.awaitingKeyFrame) {
                if (keyFrame) {
                    outboundQueue.awaitingKeyFrame = false;
                    // resumed is true only when the wait followed an overflow flush, and it marks
                    // that first packet.
                    resumed = outboundQueue.flushing;
                    outboundQueue.flushing = false;
                    notifyStall = false;
                } else {
                    dropped++;
                    if (now - outboundQueue.lastStallNoticeTime >= 500000) {
                        outboundQueue.lastStallNoticeTime = now;
                        notifyStall = true;
                    } else {
                        notifyStall = false;
                    }
                    resumed = false;
                }
            } else {
                resumed = false;
                notifyStall = false;
            }
            if (!outboundQueue.awaitingKeyFrame) {
                // 25-byte header: type, sequence, pts, send time, flags, orientation, two reserved bytes.
                int length = remaining + 25;
                PacketBuffer packet = outboundQueue.obtainBuffer(length);
                byte[] data = packet.data;
                data[0] = 49;
                int flags = 0;
                // Flag bit 1 means the packet resumes after a drop; bit 0 means a key frame.
                if (resumed) {
                    flags = 2;
                }
                if (keyFrame) {
                    flags |= 1;
                }
                ComposeScreens.putInt(data, 1, outboundQueue.sequence);
                outboundQueue.sequence++;
                ComposeScreens.putLong(data, 5, pts);
                ComposeScreens.putLong(data, 13, now);
                data[21] = (byte) flags;
                data[22] = (byte) (orientation & 3);
                data[23] = 0;
                data[24] = 0;
                // Copies the whole payload and leaves the buffer's position at its limit.
                buffer.get(packet.data, 25, remaining);
                packet.length = length;
                packet.timestamp = now;
                outboundQueue.bulkQueue.addLast(packet);
                outboundQueue.available.signal();
            }
            // Dropped frames are added to droppedFrames.
            outboundQueue.droppedFrames += dropped;
            backlog = outboundQueue.bulkQueue.isEmpty() ? 0L : (now - ((PacketBuffer) outboundQueue.bulkQueue.first()).timestamp) / 1000;
        } finally {
            reentrantLock.unlock();
        }
        // The controller and onStall are called only after the lock is released. Any drop, or a
        // backlog above half of maxQueueAgeMs, counts as congestion.
        if (dropped > 0) {
            if (bitrateController != null) {
                bitrateController.reduceBitrate();
            }
        } else if (bitrateController != null) {
            if (backlog > outboundQueue.maxQueueAgeMs / 2) {
                bitrateController.reduceBitrate();
            } else {
                bitrateController.raiseBitrate();
            }
        }
        if (notifyStall) {
            outboundQueue.onStall.invoke();
        }
    }
}
