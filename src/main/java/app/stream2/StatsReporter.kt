/*
 * Every second, while its coroutine is active, measures frame rate and send bitrate, publishes
 * them to StreamStateHolder.stats and, when a session is running, sends them with battery and
 * thermal state to the PC as message type 80. A pass without a control channel does nothing. Each
 * pass overwrites the last frame count and time on the engine and the last byte count and time on
 * the sender, so every figure covers only the span since the previous measurement.
 */
package app.stream2

import android.os.Build
import android.os.SystemClock
import app.thermal.ThermalHeadroom
import kotlin.concurrent.withLock
import kotlin.math.roundToInt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Once a second, publishes stream statistics and, with a pending connection, sends them together with
 *  the device state to the PC. */
internal class StatsReporter(private val engine: StreamEngine) {
    suspend fun run() {
        while (currentCoroutineContext().isActive) {
            delay(1000L)
            val session = engine.controlChannel ?: continue
            val now = SystemClock.elapsedRealtime()
            // With no encoder the count is 0.
            val frameCount = engine.encoder?.frameCount ?: 0L

            // Frames per second since the previous report, from the encoder's frame count.
            val elapsedMs = (now - engine.lastFrameTime).coerceAtLeast(1L)
            // A count below the previous one yields 0 rather than a negative rate; 30 new frames
            // over 1000 ms give 30.0.
            val fps = (frameCount - engine.lastFrameCount).coerceAtLeast(0L) * 1000.0 / elapsedMs
            engine.lastFrameTime = now
            engine.lastFrameCount = frameCount

            val sender = session.sender
            val senderNow = sender.clock()
            val bitrate: Long
            val dropped: Long
            val queued: Int
            sender.lock.withLock {
                // Bits per second sent since the previous measurement.
                val window = (senderNow - sender.lastRateTime).coerceAtLeast(1L)
                // The window is floored at 1 to avoid dividing by zero; 125000 bytes over a window
                // of 1000000 gives 1000000.
                bitrate = (sender.bytesSent - sender.lastBytesSent) * 8_000_000L / window
                sender.lastBytesSent = sender.bytesSent
                sender.lastRateTime = senderNow
                dropped = sender.droppedFrames
                queued = sender.bulkQueue.size
            }
            // Published even when no session is running, since the session check comes after it.
            StreamStateHolder.stats.value = StreamStats(bitrate, fps, dropped)

            val running = engine.session ?: continue
            val battery = engine.deviceStatus.batteryTracker
            val state = battery.batteryState
            if (Build.VERSION.SDK_INT >= 30) {
                // Thermal headroom is refreshed at most every 5 seconds.
                val checkedAt = SystemClock.elapsedRealtime()
                if (checkedAt - battery.lastHeadroomCheck >= 5000L) {
                    battery.lastHeadroomCheck = checkedAt
                    val headroom = ThermalHeadroom.read(battery.appContext)
                    // A NaN reading keeps the previously stored headroom.
                    state.value = state.value.copy(
                        thermalHeadroom = if (headroom.isNaN()) state.value.thermalHeadroom else headroom,
                    )
                }
            }
            val status = state.value
            val stats = buildJsonObject {
                if (status.level >= 0) put("battery", status.level)
                put("charging", status.isCharging)
                status.temperature?.let { put("batteryTempC", it.toDouble()) }
                put("thermalStatus", status.thermalStatus)
                // Rounded to two decimals, so 0.4567 becomes 46 / 100.0 = 0.46.
                status.thermalHeadroom?.let { put("thermalHeadroom", (it * 100).roundToInt() / 100.0) }
                put("fps", (fps * 10).roundToInt() / 10.0)
                put("bitrate", bitrate)
                // Falls back to the negotiated bitrate when no controller exists.
                put("targetBitrate", session.bitrateController?.currentBitrate ?: running.negotiated.bitrate)
                put("droppedFrames", dropped)
                put("encoderQueue", queued)
                engine.audioCapture?.let { put("audioInput", it.inputName) }
            }
            session.send(80, stats)
        }
    }
}
