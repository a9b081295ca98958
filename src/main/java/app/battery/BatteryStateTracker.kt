/*
 * Keeps one observable battery snapshot: level, charging state and temperature come from
 * battery-changed broadcasts, and the thermal status comes from PowerManager on Android Q and
 * later. Both sources write into one MutableStateFlow by copying the current BatteryState and
 * replacing only their own fields, so neither source erases the other's values. start and stop are
 * reference counted: only the first start registers the receiver and listener, and only the
 * matching last stop removes them. The last published state is kept after stop.
 */
package app.battery

import androidx.core.content.ContextCompat
import androidx.core.os.ExecutorCompat
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class BatteryStateTracker(
    val appContext: Application,
) {

    /**
     * getSystemService returns a nullable value, so this throws while the tracker is being built
     * if no PowerManager is available.
     */
    private val powerManager = appContext.getSystemService(PowerManager::class.java)!!

    /**
     * Holds the number of start calls not yet matched by stop; it is only changed inside the
     * synchronized start and stop methods.
     */
    private var activeCount = 0

    /** When StatsReporter last read the thermal headroom (elapsedRealtime ms). */
    @Volatile var lastHeadroomCheck = 0L

    /**
     * Placeholder shown until start delivers the first broadcast: level -1 means unknown, and
     * temperature and lastUpdate are null.
     */
    val batteryState = MutableStateFlow(
        BatteryState(
            level = -1,
            isCharging = false,
            temperature = null,
            thermalStatus = "none",
            lastUpdate = null,
        ),
    )

    val batteryFlow = batteryState.asStateFlow()

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateBattery(intent)
        }
    }

    /**
     * Built only on API 29 and later and null otherwise, so the thermalListener!! uses in start
     * and stop sit behind the same SDK check.
     */
    private val thermalListener = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        object : PowerManager.OnThermalStatusChangedListener {
            override fun onThermalStatusChanged(status: Int) {
                batteryState.value = batteryState.value.copy(thermalStatus = thermalStatusName(status))
            }
        }
    } else {
        null
    }

    /**
     * Example: level 45 with scale 50 gives 90 percent. A temperature extra of 305 tenths gives
     * 30.5. A missing level or a non-positive scale gives -1, and a missing temperature gives
     * null. The device counts as charging if any power source is plugged or the status is charging
     * or full.
     */
    private fun updateBattery(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
        val currentState = batteryState.value
        batteryState.value = currentState.copy(
            level = if (level >= 0 && scale  > 0) {
                level * 100 / scale
            } else {
                -1
            },
            isCharging = plugged != 0 ||
                status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL,
            temperature = if (temp != Int.MIN_VALUE) {
                temp / 10.0
            } else {
                null
            },
        )
    }

    @Synchronized
    fun start() {
        // Post-increment: only the call that moves the count from 0 to 1 registers anything, and
        // later calls only count.
        if (activeCount++ > 0) {
            return
        }
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the latest intent and the state
        // fills in at once. The result is null if none exists yet.
        val batteryIntent =
            ContextCompat.registerReceiver(
                appContext,
                batteryReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        batteryIntent?.let(::updateBattery)

        // Reads the status once so the state is correct before the first change callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val currentThermal = powerManager.currentThermalStatus
            val thermalStatus = thermalStatusName(currentThermal)
            batteryState.value = batteryState.value.copy(thermalStatus = thermalStatus)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val executor = ContextCompat.getMainExecutor(appContext)
                powerManager.addThermalStatusListener(executor, thermalListener!!)
            } else {
                val executor = ExecutorCompat.create(Handler(appContext.mainLooper))
                powerManager.addThermalStatusListener(executor, thermalListener!!)
            }
        }
    }

    /**
     * Maps each PowerManager thermal constant to a lowercase name. THERMAL_STATUS_NONE and any
     * unknown value become "none".
     */
    private fun thermalStatusName(currentThermal: Int): String =
                when (currentThermal) {
                    PowerManager.THERMAL_STATUS_LIGHT -> "light"
                    PowerManager.THERMAL_STATUS_MODERATE -> "moderate"
                    PowerManager.THERMAL_STATUS_SEVERE -> "severe"
                    PowerManager.THERMAL_STATUS_CRITICAL -> "critical"
                    PowerManager.THERMAL_STATUS_EMERGENCY -> "emergency"
                    PowerManager.THERMAL_STATUS_SHUTDOWN -> "shutdown"
                    else -> "none"
                }

    @Synchronized
    fun stop() {
        // A stop with no matching start is ignored, so the count never goes below zero.
        if (activeCount == 0) {
            return
        }
        if (--activeCount <= 0) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is swallowed here.
            try {
                appContext.unregisterReceiver(batteryReceiver)
            } catch (ignored: IllegalArgumentException) {
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                powerManager.removeThermalStatusListener(thermalListener!!)
            }
        }
    }
}
