/*
 * Closes the camera by running resetCamera on the executor context.
 */
package app.camera

import kotlinx.coroutines.withContext

internal suspend fun CameraStreamer.closeCamera() {
    withContext(executor) {
        resetCamera()
    }
}
