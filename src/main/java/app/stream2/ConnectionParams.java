/*
 * Immutable bundle of one connection's socket, frame reader and writer, handshake result, host
 * string and a flag named local. Every field is final and set once by the constructor.
 */
package app.stream2;

import java.net.Socket;

import pcam.pairing.FrameReader;
import pcam.pairing.FrameWriter;
import pcam.pairing.HandshakeResult;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionParams {
    public final Socket socket;
    public final FrameReader reader;
    public final FrameWriter writer;
    public final HandshakeResult handshake;
    public final String host;
    public final boolean local;

    public ConnectionParams(Socket socket, FrameReader reader, FrameWriter writer, HandshakeResult handshake, String host, boolean local) {
        // Only host is checked for null; the other five values are stored as given.
        Intrinsics.checkNotNullParameter(host, "host");
        this.socket = socket;
        this.reader = reader;
        this.writer = writer;
        this.handshake = handshake;
        this.host = host;
        this.local = local;
    }
}
