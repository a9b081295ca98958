/*
 * Drives StreamingService directly with CONNECT intents through a ServiceController and follows
 * its progress through the process-wide StreamStateHolder and the lines PcStandIn logs. Each test
 * gets a PC on a free port and a fresh keys path; tearDown ends the service through endService,
 * which also waits for the engine to clear itself and resets the holder. await lets the main
 * looper run in 10 ms slices between checks, so work the engine posts to the main thread lands
 * while a test waits. The public static helpers can be called from other test classes.
 */
package com.torbevio.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import com.torbevio.app.R;
import app.localization.Localizer;
import app.stream2.IdleState;
import app.stream2.PairedState;
import app.stream2.ConnectingState;
import app.stream2.StatusState;
import app.stream2.StreamStateHolder;
import app.util.AppUtils;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import pc.PcStandIn;

/** StreamingService against the PC stand-in on 127.0.0.1: pairing, connect, STOP, the PC's BYE, a refused connect. */
@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {
    private PcStandIn pc;
    private Path keys;
    private ServiceController<StreamingService> controller;

    @Before
    public void setUp() throws Exception {
        devices.PhoneDevices.install(RuntimeEnvironment.getApplication());
        keys = Files.createTempFile("pc-keys", ".properties");
        // Only the unique path is kept: the file is deleted so PcStandIn starts with no stored
        // keys.
        Files.delete(keys);
        pc = new PcStandIn(0, keys, new PrintStream(new ByteArrayOutputStream())).start();
    }

    @After
    public void tearDown() throws Exception {
        endService(controller);
        pc.close();
        Files.deleteIfExists(keys);
    }

    /** Destroys the service, waits for its engine to end and leaves the process-wide holder idle, as a new process would. */
    public static void endService(ServiceController<StreamingService> controller) throws InterruptedException {
        if (controller != null) controller.destroy();
        // The result of await is ignored, so an engine that lingers past 8 s does not fail the
        // teardown; the holder is reset either way.
        await(() -> StreamStateHolder.engine == null);
        StreamStateHolder.state.setValue(IdleState.INSTANCE);
        StreamStateHolder.error.setValue(null);
    }

    private StreamingService connect(int port, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingService.class)
                .setAction("com.torbevio.app.CONNECT")
                .putExtra("hosts", new String[] {"127.0.0.1"})
                .putExtra("port", port)
                .putExtra("mode", mode);
        // The service is created once per controller; a further connect delivers another start
        // command to the same service.
        if (controller == null) controller = Robolectric.buildService(StreamingService.class, intent).create();
        controller.withIntent(intent).startCommand(0, 1);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, at most 8 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that turns true right at the end still
        // passes.
        return condition.getAsBoolean();
    }

    @Test(timeout = 20000)
    public void pairsThenReconnectsAndEndsByStopOrByPcBye() throws Exception {
        StreamingService service = connect(pc.port(), "SAS");
        // In SAS mode the state becomes PairedState, which carries the code the user compares.
        assertTrue(await(() -> StreamStateHolder.state.getValue() instanceof PairedState));
        assertNotNull(pc.awaitLine("SAS code", 5000));
        assertEquals(pc.lastCode, ((PairedState) StreamStateHolder.state.getValue()).code);
        // completeHandshake(true) plays the user confirming the matching code.
        StreamStateHolder.engine.completeHandshake(true);
        assertTrue(await(() -> StreamStateHolder.state.getValue() instanceof StatusState));
        assertNotNull(pc.awaitLine("recv DEVICE_INFO", 5000));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's first action is the stop tile.
        assertEquals(service.getString(R.string.tile_stop), notification.actions[0].title.toString());

        // STOP, as the notification's action sends it: BYE to the PC and the service stops.
        notification.actions[0].actionIntent.send();
        // Sending the PendingIntent only records the started service intent, so the test delivers
        // it to the same service as start id 2.
        Intent stop = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        controller.withIntent(stop).startCommand(0, 2);
        assertNotNull(pc.awaitLine("recv BYE", 5000));
        assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
        assertTrue(StreamStateHolder.state.getValue() instanceof IdleState);
        // Destroyed and cleared so the next connect builds a new service; the pairing persists in
        // the app's storage.
        controller.destroy();
        controller = null;

        // Now paired: a plain CONNECT authenticates with the stored key; the PC's BYE ends it with its reason.
        connect(pc.port(), "AUTO");
        assertTrue(await(() -> StreamStateHolder.state.getValue() instanceof StatusState));
        assertNotNull(pc.awaitLine("reconnect authenticated", 5000));
        // The PC's BYE carries the reason pc_closed, which the service turns into the localized
        // error checked below while the state returns to idle.
        pc.command("bye pc_closed");
        assertTrue(await(() -> StreamStateHolder.state.getValue() instanceof IdleState));
        assertEquals(Localizer.translate("El PC cerr\u00f3 la conexi\u00f3n."), StreamStateHolder.error.getValue());
    }

    @Test(timeout = 20000)
    public void refusedConnectShowsTheErrorAndTriesAgain() throws Exception {
        int port;
        // A port bound and released at once, with nothing listening on it, so the first connect is
        // refused.
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        connect(port, "AUTO");
        assertTrue(await(() -> StreamStateHolder.error.getValue() != null));
        // The expected text is derived through AppUtils.connectionMessage from a ConnectException,
        // so the check follows the app's own wording.
        assertEquals(AppUtils.connectionMessage(new ConnectException(), true), StreamStateHolder.error.getValue());
        // The state stays ConnectingState after the failure, meaning the service keeps retrying.
        assertTrue(StreamStateHolder.state.getValue() instanceof ConnectingState);
        // The PC comes up on that port: the next try reaches it.
        try (PcStandIn late = new PcStandIn(port, keys, new PrintStream(new ByteArrayOutputStream())).start()) {
            assertNotNull(late.awaitLine("recv HELLO", 8000));
        }
    }
}
