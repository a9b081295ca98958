package pcam.pairing;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import app.pairing.PairingStore;
import app.probe.DeviceStatus;
import app.stream2.StreamEngine;
import app.tasks.DispatchTask;
import app.localization.Localizer;
import app.ui.ComposeUtils;
import app.util.AppUtils;
import com.torbevio.app.PhoneCamApp;
import com.torbevio.app.service.StreamingService;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import pc.PcStandIn;

/** PairingClient and PcSession against the PC stand-in on 127.0.0.1, as StreamEngine joins them. */
@RunWith(RobolectricTestRunner.class)
public class PairingClientTest {
    /** Bound of every wait: generous, as a first use loads and instruments many classes on a busy host. */
    private static final long WAIT_MS = 10_000;
    @Rule public final TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private DeviceStatus status;
    private PcStandIn pc;

    /** One connection after its handshake: the socket, its reader and writer, and the result. */
    private static final class Link {
        Socket socket;
        FrameReader reader;
        FrameWriter writer;
        HandshakeResult result;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        status = PhoneCamApp.from(app);
        pc = new PcStandIn(0, folder.getRoot().toPath().resolve("keys.properties"), System.out).start();
        pc.keepAliveMs = 0;
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
    }

    private Link connect(String host, int port, ConnectionMode mode, String pcId, byte[] token) throws Exception {
        Link link = new Link();
        link.socket = new Socket(host, port);
        link.reader = new FrameReader(link.socket.getInputStream());
        link.writer = new FrameWriter(link.socket.getOutputStream());
        try {
            // The approver stands for the user comparing the code with the one the PC shows.
            link.result = new PairingClient(link.socket, link.reader, link.writer, status.getDeviceInfo(), status.storage, m -> {})
                .connect(mode, pcId, token, (code, name, latch) -> pc.awaitLine("SAS code: " + code, WAIT_MS) != null);
        } catch (Exception e) {
            // Closes the socket before rethrowing, so the PC is not left holding a half-open
            // connection.
            link.socket.close();
            throw e;
        }
        return link;
    }

    private Link connect(ConnectionMode mode, String pcId) throws Exception {
        // No token: of the modes used here, only QR pairing passes one.
        return connect("127.0.0.1", pc.port(), mode, pcId, null);
    }

    @Test
    public void pairsByCodeThenReconnectsWithTheStoredKey() throws Exception {
        Link paired = connect(ConnectionMode.PAIR_SAS, null);
        paired.socket.close();
        // The first pairing is reported as new.
        assertTrue(paired.result.newlyPaired);
        // Kept in the app's preferences: a new store reads it back.
        PairedPc stored = new PairingStore(app).getPairing(pc.pcId);
        assertEquals(pc.pcName, stored.pcName);
        assertArrayEquals(paired.result.pairKey, stored.sharedKey);

        // A RECONNECT by the PC's id reuses the stored key: not new, and the same key comes back.
        Link again = connect(ConnectionMode.RECONNECT, pc.pcId);
        again.socket.close();
        assertFalse(again.result.newlyPaired);
        assertArrayEquals(stored.sharedKey, again.result.pairKey);
    }

    @Test
    public void pairsByTheQrLink() throws Exception {
        ComposeUtils.handlePairingUri(app, pc.pairingLink());
        // handlePairingUri does not connect itself but starts StreamingService; its intent's
        // hosts, port, pcId and token extras feed the handshake here.
        Intent connect = Shadows.shadowOf(app).getNextStartedService();
        Link link = connect(connect.getStringArrayExtra("hosts")[0], connect.getIntExtra("port", 0), ConnectionMode.PAIR_QR,
            connect.getStringExtra("pcId"), connect.getByteArrayExtra("token"));
        link.socket.close();
        assertEquals(ConnectionMode.PAIR_QR, link.result.mode);
        // The app stored the very key the PC keeps for this device.
        assertArrayEquals(pc.storedKey(status.getDeviceId()), status.storage.getPairing(pc.pcId).sharedKey);
    }

    @Test
    public void refusedHandshakesCarryTheCodesTheAppMaps() throws Exception {
        connect(ConnectionMode.PAIR_SAS, null).socket.close();
        PairedPc stored = status.storage.getPairing(pc.pcId);

        // A RECONNECT naming an id that is not this PC's is refused with pc_mismatch.
        ProtocolException other = assertThrows(ProtocolException.class, () -> connect(ConnectionMode.RECONNECT, "0".repeat(32)));
        assertEquals("pc_mismatch", other.code);

        // Keeps the id, name, addresses and pairing time but replaces the stored key with another
        // 32-byte one, so the PC refuses with auth_failed.
        status.storage.savePairing(new PairedPc(stored.pcId, stored.pcName, new byte[32], stored.lastAddresses, stored.pairedAt));
        ProtocolException wrongKey = assertThrows(ProtocolException.class, () -> connect(ConnectionMode.RECONNECT, pc.pcId));
        assertEquals("auth_failed", wrongKey.code);
        // handshakeMessage maps the code to the localized text the user sees.
        assertEquals(Localizer.translate("El PC rechazó la autenticación. Olvida el PC en Ajustes y vuelve a emparejar."),
            AppUtils.handshakeMessage(wrongKey));
    }

    @Test
    public void sessionAnswersPingAndEndsOnTheByeReason() throws Exception {
        Link link = connect(ConnectionMode.PAIR_SAS, null);
        StreamEngine engine = new StreamEngine(app, status, Robolectric.setupService(StreamingService.class));
        CompletableFuture<CloseReason> closed = new CompletableFuture<>();
        PcSession session = new PcSession(link.socket, link.reader, link.writer, link.result, engine::clockUs, false,
            end -> { closed.complete(end); return Unit.INSTANCE; }, () -> Unit.INSTANCE);
        session.engine = engine;
        // The sender and the reader each need a running thread before the session can answer a
        // ping.
        new Thread(new DispatchTask(12, session.sender), "pcam-sender").start();
        session.readerThread.start();
        // The PC takes commands once its side of the handshake is done.
        assertNotNull(pc.awaitLine("sent PC_INFO", WAIT_MS));

        pc.command("ping");
        assertNotNull(pc.awaitLine("recv PONG", WAIT_MS));

        pc.command("bye going_away");
        CloseReason end = closed.get(WAIT_MS, TimeUnit.MILLISECONDS);
        // An end caused by the PC's bye is not local, keeps the PC's reason and carries no error.
        assertFalse(end.local);
        assertEquals("going_away", end.peerBye);
        assertNull(end.error);
    }
}
