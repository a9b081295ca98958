package app.stream2;

import java.net.Socket;

import pcam.pairing.FrameReader;
import pcam.pairing.FrameWriter;
import pcam.pairing.HandshakeResult;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionParams {
    public final Socket socket;
    public final FrameReader source;
    public final FrameWriter sink;
    public final HandshakeResult session;
    public final String host;
    public final boolean secure;

    public ConnectionParams(Socket socket, FrameReader frameReader, FrameWriter frameWriter, HandshakeResult handshakeResult, String host, boolean secure) {
        // Only host is checked for null; the other five values are stored as given.
        Intrinsics.checkNotNullParameter(host, "host");
        this.socket = socket;
        this.source = frameReader;
        this.sink = frameWriter;
        this.session = handshakeResult;
        this.host = host;
        this.secure = secure;
    }
}
