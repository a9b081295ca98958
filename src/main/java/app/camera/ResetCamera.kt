/*
 * Closes the camera while holding sessionLock.
 */
package app.camera

import kotlinx.coroutines.sync.withLock

internal suspend fun CameraStreamer.resetCamera() = sessionLock.withLock {
    CameraStreamer.closeCamera(this)
}
