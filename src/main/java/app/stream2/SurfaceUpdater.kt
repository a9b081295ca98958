package app.stream2

/** Passes a preview surface sized from the pending connection to the camera manager. */
internal class SurfaceUpdater(private val engine: StreamEngine) {
    suspend fun run() {
        // With no pending connection there are no preview dimensions, so nothing changes.
        val running = engine.session ?: return
        val surface = engine.getReusableSurface(running.previewWidth, running.previewHeight)
        engine.cameraStreamer.setPreviewSurface(surface)
    }
}
