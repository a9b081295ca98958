/*
 * Runs one of five jobs against a receiver, chosen by an int opcode: a UDP beacon listener for
 * discovery, teardown of the streaming service, showing the soft keyboard for a view, the writer
 * loop of a three-priority outbound packet queue, and the reader loop of a PC session. The queue
 * and session loops block until their running or closed flags change, so each needs a thread of
 * its own. The queue loop shares its queues, counters and flags with other code through queue.lock
 * and its available and drained conditions. Checked exceptions leave run unchanged through
 * sneakyThrow.
 */
package app.tasks;

import app.compat.MapReaders;

import app.discovery.PcDiscovery;

import app.stream2.StreamStateHolder;
import app.stream2.StreamEngine;

import app.task.NotifyRunnable;

import app.ui.ComposeScreens;

import kotlin.jvm.internal.Intrinsics;

import pcam.pairing.BitrateController;
import pcam.pairing.Feedback;
import pcam.pairing.Frame;
import pcam.pairing.MessageTypes;
import pcam.pairing.OutboundQueue;
import pcam.pairing.PacketBuffer;
import pcam.pairing.PcSession;
import pcam.pairing.RecordException;
import pcam.pairing.ProtocolJson;

import android.app.Service;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbevio.app.service.StreamingService;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs one of several unrelated jobs chosen by opcode. The receiver must be the type the chosen
 * case casts to, otherwise run throws ClassCastException. Any other opcode does nothing.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run; only 5, 10, 11, 12 and 13 do any work.
     */
    public final int opcode;
    public final Object receiver;

    public DispatchTask(int opcode, Object receiver) {
        this.opcode = opcode;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Any throwable from a case, checked ones included, is rethrown as-is by sneakyThrow
        // rather than being wrapped.
        try {
            switch (this.opcode) {
                case 5: {
                    PcDiscovery discovery = (PcDiscovery) this.receiver;
                    // Throws NullPointerException here if the receiver was null, before any socket
                    // is created.
                    discovery.getClass();
                    DatagramSocket datagramSocket;
                    try {
                        // Created unbound so that setReuseAddress can be applied before bind; the
                        // option's effect is undefined if it is set after binding.
                        datagramSocket = new DatagramSocket((SocketAddress) null);
                        datagramSocket.setReuseAddress(true);
                        datagramSocket.setBroadcast(true);
                        // The 1000 ms timeout makes receive return about once a second even with
                        // no traffic, so the loop can recheck running and prune stale beacons.
                        datagramSocket.setSoTimeout(1000);
                        datagramSocket.bind(new InetSocketAddress(47811));
                    } catch (Exception bindError) {
                        // If binding fails, the job ends here and discovery.socket is not
                        // assigned.
                        Log.e("Discovery", "cannot bind UDP 47811", bindError);
                        return;
                    }
                    discovery.socket = datagramSocket;
                    byte[] buffer = new byte[2048];
                    DatagramPacket datagramPacket = new DatagramPacket(buffer, 2048);
                    try {
                        while (discovery.running) {
                            try {
                                // receive shrinks the packet length to the size of the last
                                // datagram, so it is reset each time; without the reset, a
                                // 100-byte beacon would cut every later datagram down to 100
                                // bytes.
                                datagramPacket.setLength(2048);
                                datagramSocket.receive(datagramPacket);
                                // The buffer is reused on every pass, so only the received bytes
                                // are copied out before they are handed on.
                                byte[] copyOf = Arrays.copyOf(buffer, datagramPacket.getLength());
                                Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
                                InetAddress address = datagramPacket.getAddress();
                                Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                                discovery.onBeaconPacket(copyOf, address);
                            } catch (SocketTimeoutException timeout) {
                            }
                            // Runs after each received datagram and after each timeout, so pruning
                            // happens at least about once a second.
                            discovery.pruneStaleBeacons();
                        }
                    } catch (Exception loopError) {
                        // An exception that arrives after running has been cleared is not logged.
                        if (discovery.running) {
                            Log.w("Discovery", "beacon loop ended", loopError);
                        }
                    } finally {
                        // The socket is closed on every exit from the loop, whether normal or by
                        // exception.
                        datagramSocket.close();
                    }
                    return;
                }
                case 10: {
                    StreamingService streamingService = (StreamingService) this.receiver;
                    // The engine reference is captured before the holder is cleared, so it can
                    // still be released below.
                    StreamEngine engine = StreamStateHolder.engine;
                    // The engine is taken out of the holder before shutdown, so later reads of
                    // StreamStateHolder.engine see null.
                    StreamStateHolder.engine = null;
                    PowerManager.WakeLock wakeLock = streamingService.wakeLock;
                    // release is only called while the lock is actually held.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    streamingService.wakeLock = null;
                    streamingService.foregroundStarted = false;
                    streamingService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    streamingService.stopSelf();
                    // The engine is released on a separate named thread, so this thread does not
                    // wait for it; engine may be null if the holder was already empty.
                    new Thread(new NotifyRunnable(engine, 1), "pcam-engine-release").start();
                    return;
                }
                case 11: {
                    View view = (View) this.receiver;
                    ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                    return;
                }
                case 12: {
                    OutboundQueue queue = (OutboundQueue) this.receiver;
                    while (true) {
                        ReentrantLock lock = queue.lock;
                        lock.lock();
                        PacketBuffer packet;
                        boolean fromBulk;
                        try {
                            // While running and all three queues are empty, this signals drained
                            // to anyone waiting for a flush and then waits on available, which
                            // releases the lock; the while loop rechecks after each wakeup.
                            while (queue.running && queue.urgentQueue.isEmpty() && queue.normalQueue.isEmpty() && queue.bulkQueue.isEmpty()) {
                                queue.drained.signalAll();
                                queue.available.await();
                            }
                            // Once running is false the writer stops, even if packets are still
                            // queued.
                            if (!queue.running) {
                                return;
                            }
                            // Urgent packets go first, then normal ones, then bulk data
                            packet = (PacketBuffer) queue.urgentQueue.removeFirstOrNull();
                            PacketBuffer normal;
                            if (packet == null) {
                                normal = (PacketBuffer) queue.normalQueue.removeFirstOrNull();
                            } else {
                                normal = null;
                            }
                            PacketBuffer bulk;
                            if (packet == null && normal == null) {
                                // removeFirst cannot fail here, because the wait loop only exits
                                // with running true when at least one queue is non-empty.
                                bulk = (PacketBuffer) queue.bulkQueue.removeFirst();
                            } else {
                                bulk = null;
                            }
                            if (packet == null) {
                                if (normal == null) {
                                    Intrinsics.checkNotNull(bulk);
                                    packet = bulk;
                                } else {
                                    packet = normal;
                                }
                            }
                            fromBulk = bulk != null;
                            // The flag is set while the write happens outside the lock, so
                            // producers can keep enqueuing during slow I/O.
                            queue.sending = true;
                        } finally {
                            lock.unlock();
                        }
                        try {
                            queue.writer.writeRecord(packet.length, packet.data);
                        } catch (Throwable writeError) {
                            ReentrantLock failureLock = queue.lock;
                            failureLock.lock();
                            boolean stopped;
                            try {
                                // Records whether the queue had already been stopped before this
                                // write failed.
                                stopped = !queue.running;
                                queue.sending = false;
                                queue.running = false;
                                queue.drained.signalAll();
                            } finally {
                                failureLock.unlock();
                            }
                            // An IOException after a stop is treated as part of shutdown and not
                            // reported; any other error, or an IOException while running, goes to
                            // errorHandler. Either way running is now false and the writer ends.
                            if (writeError instanceof IOException && stopped) {
                                return;
                            }
                            queue.errorHandler.invoke(writeError);
                            return;
                        }
                        ReentrantLock doneLock = queue.lock;
                        doneLock.lock();
                        try {
                            queue.sending = false;
                            // Counters are updated under the lock only after a write succeeds.
                            queue.bytesSent += (long) packet.length;
                            if (fromBulk) {
                                queue.bulkSentCount += 1L;
                            }
                            queue.recentPackets.addLast(packet);
                            // Keeps at most the 24 most recent packets; adding a 25th removes the
                            // oldest.
                            while (true) {
                                kotlin.collections.ArrayDeque recent = queue.recentPackets;
                                if (recent.size() <= 24) {
                                    break;
                                }
                                recent.removeFirst();
                            }
                            // Wakes flush waiters as soon as the last queued packet has been
                            // written.
                            if (queue.urgentQueue.isEmpty() && queue.normalQueue.isEmpty() && queue.bulkQueue.isEmpty()) {
                                queue.drained.signalAll();
                            }
                        } finally {
                            doneLock.unlock();
                        }
                    }
                }
                case 13: {
                    PcSession session = (PcSession) this.receiver;
                    // Throws NullPointerException if the receiver was null.
                    session.getClass();
                    try {
                        session.socket.setSoTimeout(5000);
                        // Leaving the loop because closed became set returns without calling
                        // shutdown.
                        while (!session.closed.get()) {
                            Frame frame = session.reader.readRecord();
                            int type = frame.type;
                            // Type 64 is answered with a type 65 packet of 20 bytes.
                            if (type == 64) {
                                // PING: echo its first 12 bytes and append the local time
                                OutboundQueue outbound = session.sender;
                                byte[] ping = frame.payload;
                                long now = ((Number) session.clock.invoke()).longValue();
                                // A short PING throws RecordException, which the catch below turns
                                // into a session shutdown.
                                if (ping.length < 12) {
                                    throw new RecordException("short PING");
                                }
                                byte[] pong = new byte[20];
                                System.arraycopy(ping, 0, pong, 0, 12);
                                // Writes the time big-endian into bytes 12 to 19: index 0 shifts
                                // by 56 to take the top byte, so 0x0102030405060708 yields 01
                                // through 08.
                                for (int index = 0; index < 8; index++) {
                                    pong[12 + index] = (byte) (int) (now >>> 56 - index * 8);
                                }
                                outbound.enqueuePacket(65, pong);
                                continue;
                            }
                            // Type 66 carries feedback and type 96 carries BYE; all other types
                            // are handled inside this block.
                            if (type != 66) {
                                if (type != 96) {
                                    // Forwarded types are launched on the engine's coroutine
                                    // scope, so the reader loop does not wait for them to be
                                    // handled.
                                    if (MessageTypes.forwarded.contains(type)) {
                                        StreamEngine engine = session.engine;
                                        int messageType = frame.type;
                                        byte[] payload = frame.payload;
                                        kotlinx.coroutines.BuildersKt.launch(engine.getScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                                                (scope, continuation) -> new app.stream2.FrameSender(engine, session, messageType, payload).run(continuation));
                                        continue;
                                    }
                                    // Unknown types are logged and skipped rather than ending the
                                    // session.
                                    session.log.info("ignoring unknown message type " + frame.type);
                                    continue;
                                }
                                Object reason;
                                // A parse failure is captured as a Result failure instead of
                                // propagating, so a malformed BYE still closes the session
                                // normally.
                                try {
                                    reason = MapReaders.getString(ProtocolJson.parseObject(frame.payload), "reason");
                                } catch (Throwable parseError) {
                                    reason = kotlin.ResultKt.createFailure(parseError);
                                }
                                String text = (String) (reason instanceof kotlin.Result.Failure ? null : reason);
                                // Falls back to "bye" when the reason is missing or could not be
                                // parsed.
                                session.peerBye = text == null ? "bye" : text;
                                session.log.info("PC sent BYE (" + session.peerBye + ")");
                                // The session is closed with no cause because the peer ended it
                                // deliberately.
                                session.shutdown(null, false);
                                return;
                            }
                            Feedback feedback = ComposeScreens.parseFeedback(frame.payload);
                            BitrateController listener = session.bitrateController;
                            // If no bitrate controller is set, the parsed feedback is dropped.
                            if (listener != null) {
                                listener.onFeedback(feedback);
                            }
                        }
                        return;
                    } catch (EOFException eof) {
                        // End of stream and every other failure are both passed to shutdown as the
                        // cause.
                        session.shutdown(eof, false);
                    } catch (Throwable failure) {
                        session.shutdown(failure, false);
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the worker loops without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw, so the compiler sees that path
        // end.
        throw (T) thrown;
    }
}
