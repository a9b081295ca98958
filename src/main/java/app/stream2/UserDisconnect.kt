package app.stream2

/** Disconnects the engine with the "user" reason. */
internal class UserDisconnect(private val engine: StreamEngine) {
    suspend fun run() {
        // Unlike a switch, no new connection is started afterwards.
        engine.disconnect("user")
    }
}
