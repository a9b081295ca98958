package pcam.pairing;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

import app.log.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlinx.serialization.json.JsonObject;
import app.stream2.StreamEngine;
import app.tasks.DispatchTask;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class PcSession {
    public volatile String peerBye;
    public volatile HandshakeResult peerInfo;
    public final Socket socket;
    public final FrameReader reader;
    public final Function0<Long> clock;
    public final Function1<CloseReason, Unit> listener;
    public final Function0<Unit> onStall;
    public final AtomicBoolean closed;
    public final OutboundQueue sender;
    public final Thread readerThread;
    /** Set by the engine that adopts the session; the reader hands the forwarded types to it. */
    public volatile StreamEngine engine;
    /** The running stream's controller; the reader passes FEEDBACK records to it. */
    public volatile BitrateController bitrateController;
    public final Logger log = Logger.android("PcSession");

    /**
     * clock is the µs clock of the sender, listener hears the CloseReason once, and onStall runs
     * when the sender dropped frames after an overflow (a new keyframe is needed).
     */
    public PcSession(Socket socket, FrameReader reader, FrameWriter writer, HandshakeResult options, Function0<Long> clock, boolean largeQueue, Function1<CloseReason, Unit> listener, Function0<Unit> onStall) {
        this.socket = socket;
        this.reader = reader;
        this.clock = clock;
        this.listener = listener;
        this.onStall = onStall;
        closed = new AtomicBoolean(false);
        sender = new OutboundQueue(writer, clock, largeQueue ? 150 : 100, onStall, error -> { shutdown(error, false); return Unit.INSTANCE; });
        // The reader thread is created but not started here. As a daemon it does not keep the JVM
        // alive.
        Thread thread = new Thread(new DispatchTask(13, this), "pcam-reader");
        thread.setDaemon(true);
        readerThread = thread;
    }

    /**
     * A null reason skips the goodbye. Otherwise a BYE record carrying {"reason": reason} is sent
     * before teardown.
     */
    public final void close(String reason) {
        OutboundQueue sender = this.sender;
        // This check is only a shortcut. The compareAndSet in shutdown decides which caller
        // actually tears down.
        if (closed.get()) {
            return;
        }
        if (reason != null) {
            try {
                Map map = new LinkedHashMap();
                JsonPrimitive element = JsonElementKt.JsonPrimitive(reason);
                map.put("reason", element);
                JsonObject message = new JsonObject(map);
                byte[] bytes = message.toString().getBytes(Charsets.UTF_8);
                // 96 is the BYE record type.
                sender.enqueuePacket(96, bytes);
                sender.awaitDrain();
            } catch (Exception e) {
                // Sending the goodbye is best effort; the session closes anyway.
            }
        }
        shutdown(null, true);
    }

    /**
     * Runs at most once: the first caller closes the sender, wakes waiters, closes the socket and
     * notifies the listener. Later calls return at once.
     */
    public final void shutdown(Throwable error, boolean local) {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        OutboundQueue sender = this.sender;
        // Flags and signals change under the sender's lock so threads blocked on available or
        // drained wake and see running=false.
        ReentrantLock lock = sender.lock;
        lock.lock();
        try {
            sender.running = false;
            sender.available.signalAll();
            sender.drained.signalAll();
        } finally {
            lock.unlock();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        // peerBye is read at this point, so a goodbye recorded before shutdown is reported.
        CloseReason closeReason = new CloseReason(local, peerBye, error);
        listener.invoke(closeReason);
    }

    /**
     * Encodes with the same charset that parseObject decodes with.
     */
    public final void send(int type, JsonObject message) {
        byte[] bytes = message.toString().getBytes(Charsets.UTF_8);
        sender.enqueuePacket(type, bytes);
    }

    /** Queues one AUDIO_FRAME (50) record whose payload the caller has built. */
    public final void sendAudio(byte[] frame) {
        sender.enqueuePacket(50, frame);
    }
}
