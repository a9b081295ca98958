package app.camera

import android.view.Surface
import kotlinx.coroutines.sync.withLock

/**
 * Holds the session lock so attaching cannot interleave with open or close.
 */
private suspend fun CameraStreamer.setPreviewSurface(surface: Surface) = sensorInfo.withLock {
    attachPreview(surface)
}
