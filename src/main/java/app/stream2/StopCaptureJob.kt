/*
 * Suspends until EngineStartContinuation, built with the engine and null, finishes running on the
 * engine's dispatcher.
 */
package app.stream2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Runs [EngineStartContinuation] on the engine's dispatcher. */
internal class StopCaptureJob(private val engine: StreamEngine) {
    suspend fun run() {
        withContext(engine.dispatcher, EngineStartContinuation(engine, null) as suspend CoroutineScope.() -> Unit)
    }
}
