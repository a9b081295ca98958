package app.stream2

/** Runs the engine's connection to [target] for the given attempt number. */
internal class ConnectionRunner(
    private val engine: StreamEngine,
    private val target: StreamTarget,
    private val attempt: Int,
) {
    suspend fun run() {
        // Suspends for the whole connection, so the launching job lives as long as it does.
        engine.runConnection(target, attempt)
    }
}
