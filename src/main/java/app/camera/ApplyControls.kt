/*
 * Stores a new ControlState under sessionLock, so control changes can't interleave with session
 * work that takes the same lock. launchApply runs this on the streamer's scope without waiting for
 * it.
 */
@file:JvmName("ApplyControls")

package app.camera

import android.util.Log
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal const val TAG = "CameraStreamer"

private suspend fun CameraStreamer.applyControls(settings: ControlState, triggerAf: Boolean) = sessionLock.withLock {
    val wasManual = controlState.awbMode == "manual"
    controlState = settings
    if (!wasManual && settings.awbMode == "manual") {
        Log.d(TAG, "manual WB from gains $colorGains")
    }
    // Settings reach the camera only while a session is open and streaming; otherwise they just
    // wait in controlState.
    if (captureSession != null && streaming) {
        try {
            updateRepeatingRequest()
            if (triggerAf) CameraStreamer.triggerAutoFocus(this)
        } catch (e: Exception) {
            Log.w(TAG, "applyControls failed", e)
        }
    }
}

/** CameraStreamer.applyUpdate: runs the update on the camera scope, serialized with session work. */
fun launchApply(streamer: CameraStreamer, update: Update) =
    streamer.scope.launch { streamer.applyControls(update.state, update.triggerAf) }
