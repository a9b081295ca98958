package pcam.pairing;

import T2.B_2;

import app.callbacks.SessionCallbacks;
import app.control.SessionController;
import app.handlers.RecordHandler;
import app.handlers.SessionHandlers;
import app.session.SessionListener;
import app.stream2.StreamContext;
import app.tasks.DispatchTask;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class PcSession {
    public volatile String peerBye;
    public volatile PeerInfo peerInfo;
    public final Socket socket;
    public final FrameReader reader;
    public final StreamContext context;
    public final SessionListener listener;
    public final RecordHandler handler;
    public final AtomicBoolean closed;
    public final RecordSender sender;
    public final Thread readerThread;

    public PcSession(Socket socket, FrameReader reader, FrameWriter writer, SessionOptions options, StreamContext context, boolean largeQueue, SessionListener listener, RecordHandler handler) {
        this.socket = socket;
        this.reader = reader;
        this.context = context;
        this.listener = listener;
        this.handler = handler;
        closed = new AtomicBoolean(false);
        sender = new RecordSender(writer, context, largeQueue ? 150 : 100, new SessionHandlers(6, this), new SessionCallbacks(4, this));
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
        RecordSender sender = this.sender;
        // This check is only a shortcut. The compareAndSet in shutdown decides which caller
        // actually tears down.
        if (closed.get()) {
            return;
        }
        if (reason != null) {
            try {
                Map map = new LinkedHashMap();
                B_2 element = T2.l_2.b(reason);
                map.put("reason", element);
                T2.w_2 message = new T2.w_2(map);
                byte[] bytes = message.toString().getBytes(D2.a_2.a);
                // 96 is the BYE record type.
                sender.send(96, bytes);
                sender.flush();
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
        RecordSender sender = this.sender;
        // Flags and signals change under the sender's lock so threads blocked on notEmpty or
        // notFull wake and see open=false.
        ReentrantLock lock = sender.lock;
        lock.lock();
        try {
            sender.open = false;
            sender.notEmpty.signalAll();
            sender.notFull.signalAll();
        } finally {
            lock.unlock();
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        // peerBye is read at this point, so a goodbye recorded before shutdown is reported.
        CloseReason closeReason = new CloseReason(local, peerBye, error);
        ((SessionController) listener.target).onSessionClosed(closeReason);
    }

    /**
     * Encodes with the same charset that parseObject decodes with.
     */
    public final void send(int type, T2.w_2 message) {
        byte[] bytes = message.toString().getBytes(D2.a_2.a);
        sender.send(type, bytes);
    }
}
