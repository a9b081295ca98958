package app.discovery;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdbWifiCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AdbWifiChecker checker;
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        checker = new AdbWifiChecker(app);
        Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 1);
        // Backlog 4, bound to loopback only; the first test expects the checker's probe to reach
        // it there.
        server = new ServerSocket(47810, 4, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        checker.stop();
        server.close();
    }

    private void plugged(int plugged) {
        // Sticky, so a receiver registered later still gets the last battery state; in
        // BatteryManager 1 means AC power and 2 means USB power.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged));
    }

    private void awaitEnabled(boolean expected) throws InterruptedException {
        // Polls every 50 ms and fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (checker.enabledState.getValue() != expected) {
            assertTrue("enabled state never became " + expected, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void linkLiveWhileProbedPortListensAndDeadWhenNothingDoes() throws Exception {
        plugged(2);
        checker.start();
        awaitEnabled(true);
        // Closing the socket must bring the state back to false.
        server.close();
        awaitEnabled(false);
    }

    @Test
    public void linkNeedsAdbAndUsbPowerOrAdbOverWifi() throws Exception {
        // AC power alone does not count as a USB link.
        plugged(1);
        assertFalse(checker.isAdbLinkActive());
        Settings.Global.putInt(app.getContentResolver(), "adb_wifi_enabled", 1);
        assertTrue(checker.isAdbLinkActive());
        // With adb itself off the link is down even while adb over Wi-Fi is on.
        Settings.Global.putInt(app.getContentResolver(), "adb_enabled", 0);
        assertFalse(checker.isAdbLinkActive());
    }
}
