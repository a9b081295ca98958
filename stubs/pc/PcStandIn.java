// A stand-in for the PC program (PhoneCam Pro on the PC), which is not part of this repository.
// It is written from the app's own protocol code (PairingClient, FrameReader/FrameWriter,
// MessageTypes, PcDiscovery's beacon) so that the app can pair with it and stream to it on this
// machine. Loopback only. Not the real PC program: no video decoding, no UI.
//
// Start: java pc.PcStandIn [port (default 47810, 0 = any)] [key file (default pc-standin-keys.properties,
//        or -Dpc.keys=...)]; then type commands on stdin:
//   start [json]      START_STREAM with a stream config (parseStreamConfig's fields; json replaces the default)
//   stop              STOP_STREAM
//   control <json>    SET_CONTROL, e.g. control {"torch":true,"zoomRatio":2.0}
//   keyframe          REQUEST_KEYFRAME
//   bitrate <n>       SET_BITRATE {"bitrate":n}
//   ping              PING (12 bytes: 4-byte counter, 8-byte nanoTime); the PONG's round trip is logged
//   feedback <json>   FEEDBACK: six big-endian ints lastFrameId, framesReceived, framesDroppedPc,
//                     decodeQueueMs, recvKbps, latencyMs read from the json (absent = 0)
//   bye [reason]      BYE {"reason":...}, then the connection is closed
//   beacon            one UDP beacon to 127.0.0.1:47811 as PcDiscovery reads it
//   link              prints the pairing link again; quit ends the program
//
// Pairing link (the PC's QR code; read by app.ui.ComposeUtils.handlePairingUri into QrPairingInfo):
//   torbevio://pair?v=1&id=<pcId>&name=<pcName>&addr=<host>[,<host>...]&port=<port>&token=<token>
//   parameters URL-encoded, token = 32 random bytes in unpadded base64url (new on every start).
//
// Handshake, PC side (the phone side is pcam.pairing.PairingClient): HELLO(1) carries mode and the
// phone nonce nP. RECONNECT: AUTH_CHALLENGE(2) {pcId,pcName,nonce}, AUTH_PROOF(3) checked, AUTH_OK(4).
// PAIR_SAS: PAIR_COMMIT(5) {pcId,pcName,commit=sha256(pk||n)}, PAIR_KEY(6), PAIR_REVEAL(7) {pk,n},
// the 6-digit code is printed, PAIR_CONFIRM(8), PAIR_OK(9) {mac}. PAIR_QR: QR_KEY(10)
// {pcId,pcName,pk,n,mac}, QR_PROOF(11) checked, PAIR_OK(9). Failures answer ERROR(81) {code,message}
// with the codes AppUtils.handshakeMessage knows (not_paired, auth_failed, pairing_rejected,
// unsupported_version). Records are framed and sealed as FrameReader/FrameWriter do; the PC writes
// with direction byte 2 and reads direction 1. The pairing key is kept per device id in the key file.
package pc;

import app.compat.MapReaders;
import crypto.CryptoUtils;
import ecdh.EcdhAgreement;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import pcam.pairing.Frame;
import pcam.pairing.FrameReader;
import pcam.pairing.FrameWriter;
import pcam.pairing.MessageTypes;
import pcam.pairing.ProtocolJson;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class PcStandIn implements Closeable {
    public static final int DEFAULT_PORT = 47810;
    public static final int BEACON_PORT = 47811;

    public final String pcName = "PC stand-in";
    public final String pcId;
    public final byte[] qrToken = new byte[32];
    public final Path keyFile;
    /** When false, the PC side rejects a SAS pairing with ERROR pairing_rejected. */
    public volatile boolean confirmSas = true;
    /** PING interval that keeps the phone's 5 s read timeout from firing; 0 sends none by itself. */
    public volatile long keepAliveMs = 2000;
    /** The last 6-digit code computed for a SAS pairing. */
    public volatile String lastCode;

    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final Properties keys = new Properties();
    private final ServerSocket server;
    private volatile Connection current;
    private int pingCounter;

    public PcStandIn(int port, Path keyFile, PrintStream out) throws IOException {
        this.keyFile = keyFile;
        this.out = out;
        if (Files.exists(keyFile)) {
            try (Reader reader = Files.newBufferedReader(keyFile, StandardCharsets.UTF_8)) {
                keys.load(reader);
            }
        }
        String id = keys.getProperty("pcId");
        if (id == null) {
            byte[] raw = new byte[16];
            CryptoUtils.random.nextBytes(raw);
            StringBuilder hex = new StringBuilder();
            for (byte b : raw) hex.append(String.format("%02x", b));
            id = hex.toString();
            keys.setProperty("pcId", id);
            saveKeys();
        }
        pcId = id;
        CryptoUtils.random.nextBytes(qrToken);
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
    }

    /** Starts accepting phones on a daemon thread and prints the pairing link. */
    public PcStandIn start() {
        Thread accept = new Thread(this::acceptLoop, "pc-accept");
        accept.setDaemon(true);
        accept.start();
        log("PC stand-in " + pcName + " (" + pcId + ") listening on 127.0.0.1:" + port());
        log("pairing link: " + pairingLink());
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public String pairingLink() {
        return "torbevio://pair?v=1&id=" + pcId + "&name=" + URLEncoder.encode(pcName, StandardCharsets.UTF_8).replace("+", "%20")
            + "&addr=127.0.0.1&port=" + port()
            + "&token=" + Base64.getUrlEncoder().withoutPadding().encodeToString(qrToken);
    }

    /** Everything logged so far, one entry a line. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Waits up to timeoutMs for a logged line containing text; returns it, or null. */
    public String awaitLine(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            while (true) {
                for (String line : lines) if (line.contains(text)) return line;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                lines.wait(left);
            }
        }
    }

    /** The stored pairing key for a phone, or null. */
    public byte[] storedKey(String deviceId) {
        String value = keys.getProperty("key." + deviceId);
        return value == null ? null : CryptoUtils.decodeBase64(value);
    }

    /** Runs one stdin command (see the top of this file). */
    public void command(String line) throws Exception {
        String text = line.trim();
        if (text.isEmpty()) return;
        int space = text.indexOf(' ');
        String name = space < 0 ? text : text.substring(0, space);
        String arg = space < 0 ? "" : text.substring(space + 1).trim();
        switch (name) {
            case "beacon": {
                sendBeacon();
                return;
            }
            case "link": {
                log("pairing link: " + pairingLink());
                return;
            }
            default:
        }
        Connection connection = current;
        if (connection == null || !connection.ready) {
            log("no phone connected");
            return;
        }
        switch (name) {
            case "start":
                connection.sendJson(32, arg.isEmpty()
                    ? "{\"width\":1280,\"height\":720,\"fps\":30,\"codec\":\"h264\",\"bitrate\":4000000,\"bitrateMode\":\"cbr\","
                        + "\"adaptive\":true,\"keyframeIntervalSec\":2.0,\"audio\":false,\"highSpeed\":false,\"stabilization\":\"off\",\"hdr\":false}"
                    : arg);
                break;
            case "stop":
                connection.sendJson(33, "{}");
                break;
            case "control":
                connection.sendJson(36, arg);
                break;
            case "keyframe":
                connection.sendJson(38, "{}");
                break;
            case "bitrate":
                connection.sendJson(39, "{\"bitrate\":" + Integer.parseInt(arg) + "}");
                break;
            case "ping":
                connection.sendPing();
                break;
            case "feedback": {
                JsonObject json = ProtocolJson.parseObject(arg.getBytes(StandardCharsets.UTF_8));
                ByteBuffer body = ByteBuffer.allocate(24);
                for (String field : new String[] {"lastFrameId", "framesReceived", "framesDroppedPc", "decodeQueueMs", "recvKbps", "latencyMs"}) {
                    Long value = MapReaders.getLong(json, field);
                    body.putInt(value == null ? 0 : value.intValue());
                }
                connection.send(66, body.array());
                log("sent FEEDBACK " + json);
                break;
            }
            case "bye":
                connection.sendJson(96, jsonText("reason", arg.isEmpty() ? "pc_closed" : arg));
                connection.finish();
                break;
            default:
                log("unknown command: " + name);
        }
    }

    /** One beacon as PcDiscovery.onBeaconPacket reads it. */
    public void sendBeacon() throws IOException {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        map.put("t", JsonElementKt.JsonPrimitive("PCAM_BEACON"));
        map.put("v", JsonElementKt.JsonPrimitive(1));
        map.put("id", JsonElementKt.JsonPrimitive(pcId));
        map.put("name", JsonElementKt.JsonPrimitive(pcName));
        map.put("port", JsonElementKt.JsonPrimitive(port()));
        map.put("os", JsonElementKt.JsonPrimitive("windows"));
        byte[] data = new JsonObject(map).toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), BEACON_PORT));
        }
        log("sent beacon to 127.0.0.1:" + BEACON_PORT + " " + new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public void close() throws IOException {
        server.close();
        Connection connection = current;
        if (connection != null) connection.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path keyFile = Paths.get(args.length > 1 ? args[1] : System.getProperty("pc.keys", "pc-standin-keys.properties"));
        PcStandIn pc = new PcStandIn(port, keyFile, System.out).start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                pc.command(line);
            } catch (Exception e) {
                pc.log("command failed: " + e);
            }
        }
        pc.close();
    }

    void log(String line) {
        out.println(line);
        synchronized (lines) {
            lines.add(line);
            lines.notifyAll();
        }
    }

    private synchronized void saveKeys() throws IOException {
        try (Writer writer = Files.newBufferedWriter(keyFile, StandardCharsets.UTF_8)) {
            keys.store(writer, "PC stand-in: its pcId and the pairing key per phone deviceId");
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection connection = new Connection(socket);
                Thread thread = new Thread(connection, "pc-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!server.isClosed()) log("accept failed: " + e);
            }
        }
    }

    private static String jsonText(String key, String value) {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        map.put(key, JsonElementKt.JsonPrimitive(value));
        return new JsonObject(map).toString();
    }

    private static JsonObject json(Object... keysAndValues) {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            map.put((String) keysAndValues[i], value instanceof byte[] ? JsonElementKt.JsonPrimitive(CryptoUtils.encodeBase64((byte[]) value))
                : value instanceof Number ? JsonElementKt.JsonPrimitive((Number) value) : JsonElementKt.JsonPrimitive((String) value));
        }
        return new JsonObject(map);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Thrown to end a handshake after an ERROR record went out. */
    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private final class Connection implements Runnable {
        final Socket socket;
        final FrameReader reader;
        final FrameWriter writer;
        volatile boolean ready;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.reader = new FrameReader(socket.getInputStream());
            this.writer = new FrameWriter(socket.getOutputStream());
        }

        @Override
        public void run() {
            log("phone connected from " + socket.getRemoteSocketAddress());
            try {
                handshake();
            } catch (Refused e) {
                log("handshake refused: " + e.getMessage());
                finish();
                try {
                    socket.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
                } catch (IOException ignored) {
                }
                close();
                return;
            } catch (Exception e) {
                log("handshake failed: " + e);
                close();
                return;
            }
            Connection previous = current;
            current = this;
            if (previous != null) previous.close();
            ready = true;
            try {
                sendJson(17, json("pcName", pcName, "transport", "tcp", "gpu", "stand-in").toString());
                Thread keepAlive = new Thread(this::keepAlive, "pc-keepalive");
                keepAlive.setDaemon(true);
                keepAlive.start();
                while (true) {
                    logRecord(reader.readRecord());
                }
            } catch (Exception e) {
                log("connection closed (" + e + ")");
            } finally {
                ready = false;
                close();
            }
        }

        void handshake() throws Exception {
            Frame hello = reader.readRecord();
            logRecord(hello);
            if (hello.type != 1) throw refuse("protocol", "expected HELLO");
            JsonObject helloJson = ProtocolJson.parseObject(hello.payload);
            Integer version = MapReaders.getInt(helloJson, "v");
            if (version == null || version != 1) throw refuse("unsupported_version", "protocol version " + version);
            String mode = MapReaders.getString(helloJson, "mode");
            String deviceId = MapReaders.getString(helloJson, "deviceId");
            byte[] phoneNonce = CryptoUtils.decodeBase64(String.valueOf(MapReaders.getString(helloJson, "nonce")));
            if (deviceId == null || phoneNonce.length != 32) throw refuse("protocol", "HELLO lacks deviceId or a 32-byte nonce");
            byte[] pcNonce = new byte[32];
            CryptoUtils.random.nextBytes(pcNonce);
            byte[] secret;
            if ("reconnect".equals(mode)) {
                secret = storedKey(deviceId);
                if (secret == null) throw refuse("not_paired", "this phone is not paired with the PC");
                sendJson(2, json("pcId", pcId, "pcName", pcName, "nonce", pcNonce).toString());
                byte[] mac = CryptoUtils.decodeBase64(MapReaders.requireString(expect(3), "mac"));
                byte[] expected = CryptoUtils.hmacSha256(secret, utf8("PCAM1 auth phone"), phoneNonce, pcNonce, utf8(deviceId), utf8(pcId));
                if (!MessageDigest.isEqual(mac, expected)) throw refuse("auth_failed", "AUTH_PROOF MAC invalid");
                sendJson(4, json("mac", CryptoUtils.hmacSha256(secret, utf8("PCAM1 auth pc"), phoneNonce, pcNonce, utf8(deviceId), utf8(pcId))).toString());
                log("reconnect authenticated: " + deviceId);
            } else if ("pair_sas".equals(mode) || "pair_qr".equals(mode)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                EcdhAgreement agreement = new EcdhAgreement(generator.generateKeyPair());
                byte[] pcKey = agreement.publicKey;
                byte[] phoneKey;
                if ("pair_sas".equals(mode)) {
                    sendJson(5, json("pcId", pcId, "pcName", pcName, "commit", CryptoUtils.sha256(pcKey, pcNonce)).toString());
                    phoneKey = CryptoUtils.decodeBase64(MapReaders.requireString(expect(6), "pk"));
                    sendJson(7, json("pk", pcKey, "n", pcNonce).toString());
                    byte[] digest = CryptoUtils.sha256(utf8("PCAM1 sas"), pcKey, phoneKey, pcNonce, phoneNonce);
                    long value = ((digest[0] & 0xffL) << 24 | (digest[1] & 0xffL) << 16 | (digest[2] & 0xffL) << 8 | (digest[3] & 0xffL)) % 1_000_000L;
                    lastCode = String.format("%06d", value);
                    log("SAS code: " + lastCode);
                    expect(8);
                    if (!confirmSas) throw refuse("pairing_rejected", "rejected on the PC");
                } else {
                    byte[] mac = CryptoUtils.hmacSha256(qrToken, utf8("PCAM1 qr pc"), phoneNonce, pcKey, pcNonce);
                    sendJson(10, json("pcId", pcId, "pcName", pcName, "pk", pcKey, "n", pcNonce, "mac", mac).toString());
                    JsonObject proof = expect(11);
                    phoneKey = CryptoUtils.decodeBase64(MapReaders.requireString(proof, "pk"));
                    byte[] expected = CryptoUtils.hmacSha256(qrToken, utf8("PCAM1 qr phone"), phoneNonce, pcKey, phoneKey);
                    if (!MessageDigest.isEqual(CryptoUtils.decodeBase64(MapReaders.requireString(proof, "mac")), expected)) {
                        throw refuse("auth_failed", "QR_PROOF MAC invalid");
                    }
                }
                byte[] shared = agreement.derive(phoneKey);
                secret = CryptoUtils.hkdf(shared, CryptoUtils.concat(phoneNonce, pcNonce), utf8("PCAM1 pair key"), 32);
                // Kept before PAIR_OK goes out, so that the phone's next RECONNECT finds it.
                keys.setProperty("key." + deviceId, CryptoUtils.encodeBase64(secret));
                saveKeys();
                sendJson(9, json("mac", CryptoUtils.hmacSha256(secret, utf8("PCAM1 pair pc"), phoneNonce, pcNonce)).toString());
                log("paired with " + deviceId + " (" + MapReaders.getString(helloJson, "deviceName") + ") by " + mode);
            } else {
                throw refuse("protocol", "unknown mode " + mode);
            }
            byte[] sessionKeys = CryptoUtils.hkdf(secret, CryptoUtils.concat(phoneNonce, pcNonce), utf8("PCAM1 session keys"), 64);
            // Phone to PC first, PC to phone second; the PC writes direction 2 and reads direction 1.
            writer.setKey(Arrays.copyOfRange(sessionKeys, 32, 64));
            writer.direction = 2;
            reader.setKey(Arrays.copyOfRange(sessionKeys, 0, 32));
            reader.direction = 1;
            log("session keys set");
        }

        Refused refuse(String code, String message) {
            try {
                sendJson(81, json("code", code, "message", message).toString());
            } catch (Exception ignored) {
            }
            return new Refused(code + ": " + message);
        }

        JsonObject expect(int type) throws Exception {
            Frame frame = reader.readRecord();
            logRecord(frame);
            if (frame.type == 96) throw new Refused("phone sent BYE");
            if (frame.type != type) throw refuse("protocol", "expected " + MessageTypes.typeName(type) + ", got " + MessageTypes.typeName(frame.type));
            return ProtocolJson.parseObject(frame.payload);
        }

        void sendJson(int type, String text) throws Exception {
            ProtocolJson.parseObject(utf8(text));
            send(type, utf8(text));
            log("sent " + MessageTypes.typeName(type) + " " + text);
        }

        void send(int type, byte[] payload) throws Exception {
            byte[] record = new byte[payload.length + 1];
            record[0] = (byte) type;
            System.arraycopy(payload, 0, record, 1, payload.length);
            synchronized (writer) {
                writer.writeRecord(record.length, record);
            }
        }

        void sendPing() throws Exception {
            ByteBuffer ping = ByteBuffer.allocate(12);
            synchronized (PcStandIn.this) {
                ping.putInt(++pingCounter);
            }
            ping.putLong(System.nanoTime());
            send(64, ping.array());
            log("sent PING");
        }

        void keepAlive() {
            try {
                while (ready && !socket.isClosed()) {
                    long interval = keepAliveMs;
                    Thread.sleep(interval > 0 ? interval : 500);
                    if (interval > 0 && ready) sendPing();
                }
            } catch (Exception ignored) {
            }
        }

        void logRecord(Frame frame) {
            byte[] payload = frame.payload;
            String text = "recv " + MessageTypes.typeName(frame.type) + " " + payload.length + " bytes";
            if (frame.type == 65 && payload.length >= 20) {
                long sent = ByteBuffer.wrap(payload, 4, 8).getLong();
                text += String.format(" rtt=%.2f ms phoneTime=%d", (System.nanoTime() - sent) / 1e6, ByteBuffer.wrap(payload, 12, 8).getLong());
            } else if (frame.type == 49 && payload.length >= 24 && (payload[20] & 1) != 0) {
                // FrameSink's 25-byte header, type byte first: flag bit 0 of byte 21 marks a key frame.
                text += " key";
            } else if (payload.length > 0 && payload[0] == '{') {
                text += " " + new String(payload, StandardCharsets.UTF_8);
            }
            log(text);
        }

        /**
         * Ends the PC's side after a BYE or ERROR: no more writes, but what the phone still sends is
         * read (the reader thread keeps logging it) until it closes, so that closing never resets
         * the connection before the phone has read the last record.
         */
        void finish() {
            ready = false;
            try {
                socket.shutdownOutput();
                socket.setSoTimeout(3000);
            } catch (IOException ignored) {
            }
        }

        void close() {
            ready = false;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
