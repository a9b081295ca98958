package app.stream2

/** The running stream as the status and the stream screen show it. */
data class StreamStatus(
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val fps: Int,
    @JvmField val codec: String,
    @JvmField val bitrate: Int,
    @JvmField val highSpeed: Boolean,
    @JvmField val audio: Boolean,
    @JvmField val hdr: Boolean,
    @JvmField val cameraName: String,
    @JvmField val front: Boolean,
    @JvmField val sensorOrientation: Int,
    @JvmField val torchAvailable: Boolean,
    @JvmField val torch: Boolean,
    @JvmField val lens: String?,
    @JvmField val canSwitch: Boolean,
    @JvmField val previewWidth: Int,
    @JvmField val previewHeight: Int,
)

/** Measured once a second by StatsReporter. */
data class StreamStats(@JvmField val bitrate: Long, @JvmField val fps: Double, @JvmField val dropped: Long)
