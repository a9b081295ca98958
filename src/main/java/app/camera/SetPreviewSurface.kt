@file:JvmName("SetPreviewSurface")

package app.camera

import android.view.Surface
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Holds the session lock so attaching cannot interleave with open or close.
 */
private suspend fun CameraStreamer.attachPreviewLocked(surface: Surface) = sessionLock.withLock {
    CameraStreamer.attachPreviewSurface(this, surface)
}

/** CameraStreamer.setPreviewSurface with a surface: attaches it on the camera scope. */
fun launchSetPreview(streamer: CameraStreamer, surface: Surface) =
    streamer.scope.launch { streamer.attachPreviewLocked(surface) }
