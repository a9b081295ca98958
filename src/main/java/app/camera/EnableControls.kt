/*
 * Under sessionLock, turns streaming on and reissues the repeating request.
 */
package app.camera

import kotlinx.coroutines.sync.withLock

internal suspend fun CameraStreamer.enableControls() = sessionLock.withLock {
    streaming = true
    updateRepeatingRequest()
}
