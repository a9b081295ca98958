package app.stream2

import app.camera.SettingsChange
import kotlin.math.abs

/** Moves to the next lens of the current camera, or to the next camera when the current one has a single lens. */
internal class CameraCycler(private val engine: StreamEngine) {
    suspend fun run() {
        val connect = engine.pendingConnect ?: return
        val lenses = connect.camera.lenses
        if (lenses.size > 1) {
            val zoom = engine.cameraManager.settings.zoom
            // Lens whose zoom ratio is closest to the current zoom.
            val closest = lenses.indices.minByOrNull { abs(lenses[it].zoomRatio - zoom) }
            val next = lenses[((closest ?: 0) + 1) % lenses.size]
            val settings = engine.cameraManager.settings.copy(zoom = next.zoomRatio)
            engine.cameraManager.applySettings(SettingsChange(settings, false))
            // Settings are stored for this camera before the shutdown.
            engine.storeSettings(connect.camera, settings)
            engine.shutdown()
            return
        }
        val cameras = engine.deviceInfo.queryCameras().cameras
        if (cameras.size >= 2) {
            val index = cameras.indexOfFirst { it.id == connect.camera.id }
            // If the current camera is not listed, the index is -1 and the first camera is chosen.
            val next = cameras[(index + 1) % cameras.size]
            // A different camera starts with zoom reset to 1.0.
            engine.startCamera(connect.request.copy(cameraId = next.id, zoom = 1.0))
        }
    }
}
