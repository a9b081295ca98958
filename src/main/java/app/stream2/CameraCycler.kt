package app.stream2

import app.camera.CameraCaps
import app.camera.ControlState
import app.camera.LensPreset
import app.camera.Update
import kotlin.math.abs

/** Moves to the next lens of the current camera, or to the next camera when the current one has a single lens. */
internal class CameraCycler(private val engine: StreamEngine) {
    suspend fun run() {
        val running = engine.session ?: return
        val lenses = running.camera.presets as List<LensPreset>
        if (lenses.size > 1) {
            val zoom = engine.cameraStreamer.controlState.zoomRatio
            // Lens whose zoom ratio is closest to the current zoom.
            val closest = lenses.indices.minByOrNull { abs(lenses[it].zoomRatio - zoom) }
            val next = lenses[((closest ?: 0) + 1) % lenses.size]
            val settings = ControlState.`copy$default`(engine.cameraStreamer.controlState, next.zoomRatio, false, null, 0.0, null, 0, null, null, null, null, 0, false, false, false, 16382)
            engine.cameraStreamer.applyUpdate(Update(settings, false))
            // The PC gets the new settings, then a status update.
            engine.sendCameraSettings(running.camera, settings)
            engine.sendStatus()
            return
        }
        val cameras = (engine.deviceStatus.fetchCameraInfo() ?: return).cameras as List<CameraCaps>
        if (cameras.size >= 2) {
            val index = cameras.indexOfFirst { it.id == running.camera.id }
            // If the current camera is not listed, the index is -1 and the first camera is chosen.
            val next = cameras[(index + 1) % cameras.size]
            // A different camera starts with zoom reset to 1.0.
            engine.startStream(running.negotiated.copy(cameraId = next.id, zoom = 1.0))
        }
    }
}
