package app.stream2

import pcam.pairing.PcSession

/** Hands the session, [type] and [payload] to the engine's message handler. */
internal class FrameSender(
    private val engine: StreamEngine,
    private val session: PcSession,
    private val type: Int,
    private val payload: ByteArray,
) {
    suspend fun run() {
        // Suspends until the engine's handler returns, so the caller waits for processing.
        engine.handleMessage(session, type, payload)
    }
}
