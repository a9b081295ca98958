package app.stream2

import android.media.MediaCodec
import android.os.SystemClock
import android.util.Log
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Handles an encoder failure: restarts the pipeline when allowed, otherwise reports the error to the PC
 *  and releases the encoder. */
internal class EncoderErrorHandler(
    private val engine: StreamEngine,
    private val error: MediaCodec.CodecException,
) {
    suspend fun run() {
        val config = engine.pendingConnect
        val now = SystemClock.elapsedRealtime()

        // With a live connection, restart the pipeline at most once every 10 seconds.
        if (config != null && engine.socket != null && now - engine.startTime > 10_000L) {
            engine.startTime = now
            Log.w(
                "StreamEngine",
                "encoder error, restarting the pipeline once",
                error,
            )
            engine.releaseEncoder()
            // The restart reuses the pending connection's config, so the stream keeps its
            // settings.
            engine.startCamera(config.config)
            return
        }

        // The error is sent before the encoder is released and the engine shut down.
        engine.sendError(
            "encoder_failed",
            "El codificador falló: ${error.message}",
        )

        // With no socket the PC notice is skipped, and release and shutdown still run.
        engine.socket?.send(35, buildJsonObject { put("reason", "encoder_failed") })
        engine.releaseEncoder()
        engine.shutdown()
    }
}
