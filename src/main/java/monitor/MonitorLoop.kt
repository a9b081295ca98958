package monitor

import app.discovery.AdbWifiChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The shared monitor's loop (started by the first user, cancelled by the last): re-checks the USB
 * link every two seconds and publishes it in the checker's enabled state.
 */
class MonitorLoop(private val monitor: AdbWifiChecker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // While the engine connects (it sets connecting), the probe stays off the PC's port.
            if (!monitor.connecting) monitor.enabledMutableState.value = monitor.isAdbLinkActive()
            delay(2000)
        }
    }
}
