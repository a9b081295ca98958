/*
 * Drives MainActivity under Robolectric through its user flows against a PcStandIn server on a
 * free local port, finding, typing into and clicking on-screen texts through the StartApp helpers.
 * setUp grants the permissions, installs PhoneDevices, pauses the Choreographer and resets the
 * shared StreamStateHolder before the PC starts. tearDown stops any engine before the service, the
 * activity and the PC go away. Every step waits in await, which starts the service intents the app
 * has sent and lets the main looper run, so a flow only moves on while a test waits. Texts are
 * named by their Spanish source and matched after Localizer.translate.
 */
package com.torbevio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import app.localization.Localizer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import pc.PcStandIn;

/**
 * The main screen's flows against the PC stand-in: connect by IP with SAS pairing, the stream and black-screen mode,
 * stop; a refused connect and its cancel; the QR scan, the pairing link and a bad token.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFlowsTest {
    private Application context;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PcStandIn pc;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        // Registers the two cameras, the video and audio encoders, the silent microphone and the
        // USB-charging battery that the app probes.
        devices.PhoneDevices.install(context);
        // The searching card's spinner never ends; unpaused, every frame would schedule the next at once.
        ShadowChoreographer.setPaused(true);
        StartApp.resetComposeDispatcher();
        // The app's statics outlive a test in Robolectric's sandbox; each test starts as a fresh process would.
        app.stream2.StreamStateHolder.engine = null;
        app.stream2.StreamStateHolder.state.setValue(app.stream2.IdleState.INSTANCE);
        app.stream2.StreamStateHolder.error.setValue(null);
        // Port 0 lets PcStandIn take any free port, read back through pc.port(); its log goes to a
        // discarded in-memory stream, while pc.lines() is still added to timeout messages.
        pc = new PcStandIn(0, Files.createTempFile("pc-keys", ".properties"), new PrintStream(new ByteArrayOutputStream())).start();
    }

    @After
    public void tearDown() throws Exception {
        // A process ends its engine with it: no connection loop of this test may post into the next one.
        app.stream2.StreamEngine engine = app.stream2.StreamStateHolder.engine;
        if (engine != null) {
            engine.stopped = true;
            if (engine.getConnectJob() != null) engine.getConnectJob().cancel(null);
        }
        StartApp.stopService();
        // The controller is null when a test failed before open; pause, stop and destroy walk the
        // activity's lifecycle back down.
        if (controller != null) controller.pause().stop().destroy();
        pc.close();
    }

    private void open(Intent intent) {
        // Aims the intent at MainActivity in the app's package, so callers only choose the action
        // and the data.
        intent.setClassName("com.torbevio.app", MainActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible, so the first await
        // already sees a drawn screen.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Polls for up to 10 s, running the main looper and handing the intents the app starts to StreamingService. */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The 10 s deadline fails the test with the visible texts and the PC's log, which show
        // where the flow stopped.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + "; screen: " + StartApp.texts(activity) + pc.lines(), System.currentTimeMillis() < end);
            // Intents the app sent to StreamingService are only recorded by Robolectric; handing
            // them over here lets the service act, and settle(50) then runs the looper before the
            // next check.
            StartApp.runStartedServices(context);
            StartApp.settle(50);
        }
    }

    private boolean shows(String spanish) {
        // The Spanish source is translated first, so the check holds in whatever language
        // Localizer uses; contains also matches the text inside a longer label.
        String text = Localizer.translate(spanish);
        return StartApp.texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    private void click(String spanish) {
        // A missing text fails at once with the screen's texts instead of letting the next await
        // time out.
        assertTrue("no " + spanish + " on " + StartApp.texts(activity), StartApp.click(activity, Localizer.translate(spanish)));
    }

    @Test
    public void connectByIpPairsWithSasCodeStreamsAndStopReturnsToListWithBye() throws Exception {
        open(new Intent(Intent.ACTION_MAIN));
        await("the main screen", () -> shows("Conectar por IP"));
        click("Conectar por IP");
        await("the IP dialog", () -> StartApp.texts(activity).stream().anyMatch(t -> t.contains("192.168.1.50")));
        // The address is typed as host:port, with the port PcStandIn bound.
        assertTrue(StartApp.type(activity, "127.0.0.1:" + pc.port()));
        StartApp.settle(50);
        click("Conectar");
        // Waits until PcStandIn has produced a SAS code and that same code is on screen, the
        // comparison a user makes before confirming.
        await("the SAS code", () -> pc.lastCode != null && StartApp.texts(activity).contains(pc.lastCode));
        // The pairing screen also names the PC and the address being dialled.
        assertTrue(StartApp.texts(activity).containsAll(java.util.List.of(pc.pcName, "127.0.0.1")));
        click("Conectar"); // the pairing screen's confirm button
        await("the stream screen", () -> shows("Detener"));
        // awaitLine gives null when no PC log line with that text appears within 5 s, so the
        // assertion catches a pairing the PC never recorded.
        assertNotNull(pc.awaitLine("paired with", 5000));
        // The stream only begins once the PC sends start; the screen then shows the streaming
        // state and the 1280×720 size.
        pc.command("start");
        await("the stream", () -> shows("Transmitiendo") && shows("1280×720"));
        // Black-screen mode darkens the window until a double tap.
        click("Pantalla negra");
        // A window brightness of 0 is fully dark.
        await("the black screen", () -> activity.getWindow().getAttributes().screenBrightness == 0f);
        StartApp.tap(activity, 2);
        // After the double tap the brightness is negative again, the value with which the window
        // follows the system setting.
        await("the stream screen again", () -> shows("Detener") && activity.getWindow().getAttributes().screenBrightness < 0);
        click("Detener");
        await("the PC list", () -> shows("Conectar por IP"));
        // Detener must also end the session with a BYE the PC receives.
        assertNotNull(pc.awaitLine("BYE", 5000));
    }

    @Test
    public void refusedConnectShowsErrorUnderConnectingOverlayWhoseCancelStopsIt() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that was free moments ago
        // and has no listener, so the connect is refused.
        try (java.net.ServerSocket unused = new java.net.ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        String error = "No hay conexión USB con el PC: conecta el cable, activa la depuración USB y abre PhoneCam Pro en el PC.";
        open(new Intent(Intent.ACTION_MAIN));
        await("the main screen", () -> shows("Conectar por IP"));
        click("Conectar por IP");
        await("the IP dialog", () -> StartApp.type(activity, "127.0.0.1:" + port));
        StartApp.settle(50);
        click("Conectar");
        // The error shows while the connecting overlay and its Cancelar button are still up, so
        // the app keeps trying rather than giving up.
        await("the error under the overlay", () -> shows(error) && shows("Cancelar"));
        click("Cancelar");
        // Cancelling returns the holder to IdleState and removes the overlay.
        await("the attempt stopped", () -> app.stream2.StreamStateHolder.state.getValue() == app.stream2.IdleState.INSTANCE && !shows("Cancelar"));
        // The last error stays on screen after the attempt is cancelled.
        assertTrue(shows(error));
    }

    @Test
    public void pairingLinkPairsAndListsPcAsPaired() throws Exception {
        // The pairing link arrives as an ACTION_VIEW intent, the path an opened link takes into
        // the app.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(pc.pairingLink())));
        await("the stream screen", () -> shows("Detener"));
        assertNotNull(pc.awaitLine("by pair_qr", 5000));
        // The app's storage holds the pairing under the PC's id with the PC's name.
        assertEquals(pc.pcName, PhoneCamApp.from(activity).storage.getPairing(pc.pcId).pcName);
        click("Detener");
        await("the PC listed as paired", () -> shows(pc.pcName) && shows("Emparejado"));
    }

    @Test
    public void scannedQrCodePairsByQr() throws Exception {
        open(new Intent(Intent.ACTION_MAIN));
        await("the main screen", () -> shows("Escanear QR"));
        click("Escanear QR");
        // The click starts PortraitCaptureActivity for a result; the scan result is then handed
        // back by StartApp.scan.
        assertEquals(com.torbevio.app.qr.PortraitCaptureActivity.class.getName(),
                shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(StartApp.scan(activity, pc.pairingLink()));
        await("the stream screen", () -> shows("Detener"));
        assertNotNull(pc.awaitLine("by pair_qr", 5000));
    }

    @Test
    public void pairingLinkWithBadTokenShowsErrorBanner() throws Exception {
        String error = "No se pudo verificar la identidad del PC (código QR caducado o conexión no confiable). Genera un QR nuevo.";
        // replaceAll swaps only the token value for 43 'A's the PC never issued, so the link keeps
        // its shape but fails verification.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(pc.pairingLink().replaceAll("token=[^&]*", "token=" + "A".repeat(43)))));
        await("the QR error", () -> shows(error));
        // Cerrar dismisses the error banner.
        click("Cerrar");
        await("the banner dismissed", () -> !shows(error));
    }
}
