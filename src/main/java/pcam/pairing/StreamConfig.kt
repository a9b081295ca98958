/*
 * Carries one stream's camera and encoder settings as public fields. toJson, its only method, maps
 * them to a flat JSON object under the key names the messages use.
 */
package pcam.pairing

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A stream request (START_STREAM) or the config actually running (STREAM_STARTED). */
data class StreamConfig(
    @JvmField val cameraId: String?,
    @JvmField val zoom: Double,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val fps: Int,
    @JvmField val codec: String,
    @JvmField val bitrate: Int,
    @JvmField val rateMode: String,
    @JvmField val adaptive: Boolean,
    @JvmField val iFrameInterval: Double,
    @JvmField val audio: Boolean,
    @JvmField val highSpeed: Boolean,
    @JvmField val stabilization: String,
    @JvmField val hdr: Boolean,
) {
    /**
     * Three keys differ from the property names: zoom goes out as zoomRatio, rateMode as
     * bitrateMode and iFrameInterval as keyframeIntervalSec.
     */
    fun toJson(): JsonObject = buildJsonObject {
        // A null cameraId leaves the key out instead of writing JSON null, so the object has 13
        // keys instead of 14.
        if (cameraId != null) put("cameraId", cameraId)
        put("zoomRatio", zoom)
        put("width", width)
        put("height", height)
        put("fps", fps)
        put("codec", codec)
        put("bitrate", bitrate)
        put("bitrateMode", rateMode)
        put("adaptive", adaptive)
        put("keyframeIntervalSec", iFrameInterval)
        put("audio", audio)
        put("highSpeed", highSpeed)
        put("stabilization", stabilization)
        put("hdr", hdr)
    }
}
