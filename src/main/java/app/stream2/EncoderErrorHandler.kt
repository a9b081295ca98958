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
        val running = engine.session
        val now = SystemClock.elapsedRealtime()

        // With a live connection, restart the pipeline at most once every 10 seconds.
        if (running != null && engine.controlChannel != null && now - engine.lastEncoderRestart > 10_000L) {
            engine.lastEncoderRestart = now
            Log.w(
                "StreamEngine",
                "encoder error, restarting the pipeline once",
                error,
            )
            engine.stopCapture()
            // The restart reuses the pending connection's config, so the stream keeps its
            // settings.
            engine.startStream(running.config)
            return
        }

        // The error is sent before the encoder is released and the status resent.
        engine.sendError(
            "encoder_failed",
            "El codificador falló: ${error.message}",
        )

        // With no socket the PC notice is skipped, and release and status still run.
        engine.controlChannel?.send(35, buildJsonObject { put("reason", "encoder_failed") })
        engine.stopCapture()
        engine.sendStatus()
    }
}
