/*
 * Runs closeCamera but gives up after 2000 ms, returning null then.
 */
package app.camera

import kotlinx.coroutines.withTimeoutOrNull

private val IDLE_CLOSE_DELAY_MS = 2000L

private suspend fun CameraStreamer.closeCameraWithTimeout() =
    withTimeoutOrNull(IDLE_CLOSE_DELAY_MS) {
        closeCamera()
    }
