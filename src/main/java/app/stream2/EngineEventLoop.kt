package app.stream2

import android.util.Log
import java.util.concurrent.CancellationException

/** Runs the engine's queued operations one at a time; a failing operation is logged and the loop goes on. */
internal class EngineEventLoop(private val engine: StreamEngine) {
    suspend fun run() {
        for (operation in engine.events) {
            try {
                operation()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so stopping the loop is not logged as a failure.
                throw e
            } catch (e: Exception) {
                // Other exceptions do not end the loop; the next operation still runs.
                Log.e("StreamEngine", "engine op failed", e)
            }
        }
    }
}
