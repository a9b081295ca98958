/*
 * Checks how PcDiscovery builds its list of PCs from UDP beacons on loopback port 47811 and from
 * NSD service announcements, and that the main screen shows a PC that sent a beacon. Each test
 * waits for the listener's socket to be bound before sending, since a datagram sent earlier would
 * find no receiver. Time-based behaviour is driven through Robolectric's shadow system clock,
 * while await polls in real time and lets the main looper run when a screen exists.
 */
package app.discovery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import com.torbevio.app.MainActivity;
import com.torbevio.app.PhoneCamApp;
import com.torbevio.app.StartApp;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowSystemClock;
import pc.PcStandIn;

@RunWith(RobolectricTestRunner.class)
public class PcDiscoveryTest {
    /**
     * 32 lower-case hex characters, the id form the beacon and NSD checks accept.
     */
    private static final String ID = "0123456789abcdef0123456789abcdef";
    private PcDiscovery discovery;
    private ActivityController<MainActivity> controller;
    private PcStandIn pc;

    @After
    public void tearDown() throws Exception {
        if (discovery != null) discovery.stop();
        if (controller != null) controller.pause().stop().destroy();
        if (pc != null) pc.close();
    }

    /** Polls for up to 10 s; with a screen the main looper (and its clock) runs meanwhile. */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Without an activity there is no screen to update, so a plain sleep waits instead.
            if (controller != null) StartApp.settle(50);
            else Thread.sleep(20);
        }
    }

    /** Waits until the started listener has bound its socket. */
    private void listening(PcDiscovery started) throws InterruptedException {
        // Both checks are needed, since the socket field may still be null just after start.
        await("the beacon socket", () -> started.socket != null && started.socket.isBound());
    }

    private static void send(String packet) throws Exception {
        byte[] data = packet.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // A fresh socket per packet, closed by try-with-resources, sending to the listener's
            // port 47811 on loopback.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 47811));
        }
    }

    private static String beacon(String id, int version, String name) {
        // Fields t, v, id, name, port and os; the port is always 5000 and the os linux.
        return "{\"t\":\"PCAM_BEACON\",\"v\":" + version + ",\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"port\":5000,\"os\":\"linux\"}";
    }

    @Test
    public void beaconListsPcRepeatUpdatesItInvalidPacketsIgnoredStaleOnePruned() throws Exception {
        discovery = new PcDiscovery(RuntimeEnvironment.getApplication());
        discovery.start();
        listening(discovery);
        // Sent in upper case, the id is expected back in lower case as ID, with the loopback
        // sender as host and the last field true, unlike the NSD entry in the next test.
        send(beacon(ID.toUpperCase(), 1, "Desk"));
        await("the first beacon", () -> discovery.state.getValue().size() == 1);
        DiscoveredPc first = discovery.state.getValue().get(0);
        // lastSeenMs is copied from the entry itself, because only its later change is checked.
        assertEquals(new DiscoveredPc(ID, "Desk", "127.0.0.1", 5000, "linux", first.lastSeenMs, true), first);

        // Invalid in turn: not JSON, version 2, a g that is not hex, and another packet type; none
        // may add an entry.
        send("not json");
        send(beacon("fedcba9876543210fedcba9876543210", 2, "Wrong version"));
        send(beacon("0123456789abcdef0123456789abcdeg", 1, "Not hex"));
        send("{\"t\":\"OTHER\",\"v\":1,\"id\":\"fedcba9876543210fedcba9876543210\"}");
        // The shadow clock moves 3 s, so the update's lastSeenMs is expected exactly 3000 later.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The same id in lower case, so it must update the existing entry rather than add a
        // second.
        send(beacon(ID, 1, "Desk renamed"));
        // Packets arrive in order on loopback, so the invalid ones were read before the update.
        await("the update", () -> discovery.state.getValue().get(0).name.equals("Desk renamed"));
        List<DiscoveredPc> list = discovery.state.getValue();
        assertEquals(1, list.size());
        assertEquals(first.lastSeenMs + 3000, list.get(0).lastSeenMs);

        // The listener prunes at least once a second; past 5000 ms without a beacon the PC goes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5001));
        await("the prune", () -> discovery.state.getValue().isEmpty());
    }

    @Test
    public void nsdServiceListedWithTxtNameHostAndPortInvalidOnesNotAndLostOneRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        discovery = new PcDiscovery(app);
        discovery.start();
        listening(discovery);
        send(beacon("fedcba9876543210fedcba9876543210", 1, "Beacon PC"));
        await("the beacon's PC", () -> discovery.state.getValue().size() == 1);
        // The TXT entries id, v and name accompany the host and port of the announcement.
        assertTrue(StartApp.announce(app, "desk", "127.0.0.1", 5000, "id", ID, "v", "1", "name", "Desk"));
        // Rejected for the non-hex id and for version 2, so the list ends with only the beacon PC
        // and desk.
        StartApp.announce(app, "bad id", "127.0.0.2", 5000, "id", "0123456789abcdef0123456789abcdeg", "v", "1", "name", "Bad id");
        StartApp.announce(app, "bad version", "127.0.0.3", 5000, "id", "00112233445566778899aabbccddeeff", "v", "2", "name", "Bad v");
        List<DiscoveredPc> list = discovery.state.getValue();
        assertEquals(2, list.size());
        DiscoveredPc desk = list.stream().filter(pc -> pc.pcId.equals(ID)).findFirst().get();
        // The NSD entry carries no os, hence null, and its last field is false unlike a beacon
        // entry.
        assertEquals(new DiscoveredPc(ID, "Desk", "127.0.0.1", 5000, null, desk.lastSeenMs, false), desk);

        NsdServiceInfo lost = new NsdServiceInfo();
        lost.setServiceName("desk");
        ShadowNsdManager nsd = Shadow.extract(app.getSystemService(NsdManager.class));
        // Loss is reported by service name only, to every discovery listener for the service type;
        // the beacon PC must remain.
        nsd.getDiscoveryListeners("_torbevio._tcp").forEach(listener -> listener.onServiceLost(lost));
        list = discovery.state.getValue();
        assertEquals(1, list.size());
        assertEquals("Beacon PC", list.get(0).name);
    }

    @Test
    public void mainScreenListsPcFromStandInBeacon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        devices.PhoneDevices.install(app);
        // The searching card's spinner never ends; unpaused, every frame would schedule the next at once.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The app's own discovery instance must be bound before the beacon is sent.
        listening(PhoneCamApp.from(activity).discovery);
        // Port 0, a temporary key file, and a print stream into memory so its log output is
        // discarded.
        pc = new PcStandIn(0, Files.createTempFile("pc-keys", ".properties"), new PrintStream(new java.io.ByteArrayOutputStream())).start();
        pc.command("beacon");
        // Passes once any text on screen contains the PC's name.
        await("the PC on the main screen", () -> StartApp.texts(activity).stream().anyMatch(t -> t.contains(pc.pcName)));
    }
}
