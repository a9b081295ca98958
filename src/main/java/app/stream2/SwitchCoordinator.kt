package app.stream2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Switches to the new target. If an active connection already uses it, leaves it untouched; otherwise
 *  disconnects and waits for the active connection, clears the error and launches a new connection. */
internal class SwitchCoordinator(
    private val engine: StreamEngine,
    private val target: StreamTarget,
) {
    suspend fun run() {
        val existing = engine.connectJob
        // The same target with a live job is a no-op and does not count as an attempt.
        if (existing != null && existing.isActive && target == engine.currentTarget) return
        engine.connectGeneration++
        val generation = engine.connectGeneration
        val current = engine.connectJob
        if (current != null && current.isActive) {
            engine.disconnect("switch")
            // Waits for the old job to finish before the flags and error are reset.
            engine.connectJob?.join()
        }
        engine.stopped = false
        StreamStateHolder.error.value = null
        engine.currentTarget = target
        // A fresh scope, so the connection outlives this call and is tracked only through
        // connectJob.
        engine.connectJob = CoroutineScope(Dispatchers.IO).launch {
            ConnectionRunner(engine, target, generation).run()
        }
    }
}
