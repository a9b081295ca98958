/*
 * Checks that BatteryStateTracker merges a battery-changed broadcast and the power manager's
 * thermal status into one BatteryState, and that after stop the state keeps its last thermal
 * value. The broadcast is delivered by idling the main looper, and the thermal status is changed
 * through Robolectric's ShadowPowerManager.
 */
package app.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryStateTrackerTest {
    @Test
    public void batteryBroadcastAndThermalChangeReachState() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryStateTracker tracker = new BatteryStateTracker(app);
        ShadowPowerManager power = Shadow.extract(app.getSystemService(PowerManager.class));
        tracker.start();
        // Level 45 on a scale of 50 is expected back as 90 percent, and temperature 372 in tenths
        // of a degree as 37.2.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 372));
        // Broadcast receivers run on the main looper, so it must be idled before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        BatteryState state = tracker.getBatteryFlow().getValue();
        assertEquals(90, state.getLevel());
        assertTrue(state.isCharging());
        assertEquals(37.2, state.getTemperature(), 1e-9);
        assertEquals("severe", state.getThermalStatus());

        tracker.stop();
        // A change made after stop must not reach the state, so the thermal status is expected to
        // stay severe.
        power.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_LIGHT);
        assertEquals("severe", tracker.getBatteryFlow().getValue().getThermalStatus());
    }
}
