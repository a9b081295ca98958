/*
 * Drives MainActivity's Compose screen through its semantics tree: the permission screen, the PC
 * list, settings with the phone name and forgetting a PC, and the connect-by-IP dialog. The
 * helpers wait for text while settling the main looper, find nodes by exact label, and click or
 * type through StartApp. Each test grants the permissions or not before start, since the screen
 * shown depends on them.
 */
package com.torbevio.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import pcam.pairing.PairedPc;

/** The main screen through MainActivity: permission screen, PC list, settings and the IP dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        devices.PhoneDevices.install(app);
        // The PC list's searching spinner never ends; unpaused, every frame would schedule the next at once.
        ShadowChoreographer.setPaused(true);
        StartApp.resetComposeDispatcher();
    }

    @After
    public void tearDown() {
        // Still null when a test failed before start.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives the first composition 300 ms on the main looper before the screen is read.
        StartApp.settle(300);
        return controller.get();
    }

    private void grant() {
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    /** Polls the screen for up to 10 s while the main looper runs. */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The failure message lists every text on screen, to show what was there instead.
            assertTrue("timed out waiting for " + what + " in " + StartApp.texts(controller.get()), System.currentTimeMillis() < end);
            StartApp.settle(50);
        }
    }

    private void awaitText(String text) throws InterruptedException {
        // Matches a whole text exactly, not a substring.
        await("\"" + text + "\"", () -> StartApp.texts(controller.get()).contains(text));
    }

    /** The first node whose own text is exactly the label (a dialog's nodes come before the activity's). */
    private SemanticsNode node(String label) {
        // The order of StartApp.nodes decides which of two equal labels wins, so a dialog's button
        // is found before one behind it.
        for (SemanticsNode node : StartApp.nodes(controller.get())) if (StartApp.text(node).equals(label)) return node;
        throw new AssertionError("no \"" + label + "\" in " + StartApp.texts(controller.get()));
    }

    /** The nearest node at or above the given one that can be clicked. */
    private static SemanticsNode clickable(SemanticsNode node) {
        for (SemanticsNode at = node; at != null; at = at.getParent()) {
            // Parents are checked because the labelled text node itself often has no click action,
            // as when the text sits inside a button.
            if (at.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) return at;
        }
        throw new AssertionError("nothing clickable above " + StartApp.text(node));
    }

    private void click(String label) throws InterruptedException {
        awaitText(label);
        // Waiting for the label first means the node exists before the click; 200 ms then let the
        // result show.
        assertTrue("nothing clickable at " + label, StartApp.click(controller.get(), label));
        StartApp.settle(200);
    }

    private void type(String text) throws InterruptedException {
        // Fails when the screen has no text field.
        assertTrue("no text field in " + StartApp.texts(controller.get()), StartApp.type(controller.get(), text));
        StartApp.settle(200);
    }

    @Test
    @Config(qualifiers = "es")
    public void permissionScreenWhileCameraDeniedPcListOnceGranted() throws Exception {
        start();
        awaitText("Permite el acceso a la cámara");
        assertTrue(StartApp.texts(controller.get()).contains("Permitir cámara"));
        // The PC list's QR action must be absent while the camera is denied.
        assertFalse(StartApp.texts(controller.get()).contains("Escanear QR"));

        grant();
        // The screen is expected to switch on this resume after the grant.
        controller.pause().resume();
        awaitText("Escanear QR");
        List<String> texts = StartApp.texts(controller.get());
        assertTrue(texts.toString(), texts.contains("Conectar por USB"));
        assertTrue(texts.toString(), texts.contains("Conectar por IP"));
        assertFalse(texts.contains("Permite el acceso a la cámara"));
    }

    @Test
    public void savedPhoneNameIsThereAfterRecreate() throws Exception {
        grant();
        start();
        click("Settings");
        awaitText("Phone name");
        type("Desk phone");
        click("Save");
        // A new SettingsStore over the same app must read the saved name.
        assertEquals("Desk phone", new app.settings.SettingsStore(app).state.getValue().deviceName);

        // A new activity in place of the old one (Robolectric's recreate() fails in windowFocusChanged here).
        controller.pause().stop().destroy();
        start();
        click("Settings");
        awaitText("Phone name");
        assertTrue(StartApp.texts(controller.get()).toString(), StartApp.texts(controller.get()).contains("Desk phone"));
    }

    @Test
    public void forgettingPcAfterConfirmationRemovesItFromStoreAndList() throws Exception {
        grant();
        PairedPc pc = new PairedPc("0123456789abcdef0123456789abcdef", "Office PC", new byte[32], List.of("127.0.0.1"), 1L);
        // Stored before start, so the list shows the PC from the first frame.
        PhoneCamApp.from(app).storage.savePairing(pc);
        start();
        awaitText("Office PC");
        click("Settings");
        // This Forget opens a confirmation; the pairing must stay stored until the second Forget
        // confirms it.
        click("Forget");
        awaitText("Forget Office PC?");
        assertNotNull(PhoneCamApp.from(app).storage.getPairing(pc.pcId));
        click("Forget");
        await("the PC gone", () -> !StartApp.texts(controller.get()).contains("Office PC"));
        assertNull(PhoneCamApp.from(app).storage.getPairing(pc.pcId));
        assertTrue(PhoneCamApp.from(app).storage.getList().getValue().isEmpty());
        // With the only PC gone, the empty-list text is expected.
        assertTrue(StartApp.texts(controller.get()).contains("You have no paired PCs yet."));
    }

    @Test
    public void ipDialogConfirmDisabledOnPortZeroEnabledOnLoopbackAddress() throws Exception {
        grant();
        start();
        click("Connect by IP");
        awaitText("Cancel");
        // Port 0 is expected to keep Connect disabled.
        type("pc:0");
        // The disabled flag sits on the clickable button, not on its text node, hence clickable.
        SemanticsNode confirm = clickable(node("Connect"));
        assertTrue(confirm.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()));

        // A loopback address with a nonzero port must enable Connect and give it a click action.
        type("127.0.0.1:47810");
        confirm = clickable(node("Connect"));
        assertFalse(confirm.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()));
        assertNotNull(confirm.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction());
    }
}
