package app.stream2

import kotlinx.coroutines.delay

/** Waits 20 seconds, then queues a [ModeUpdateAction] on the engine. */
internal class DelayedAction(private val engine: StreamEngine) {
    suspend fun run() {
        // Suspends without blocking; cancelling the caller's coroutine cancels the post too.
        delay(20_000L)
        engine.emitEvent(ModeUpdateAction(0, engine, null) as suspend () -> Unit)
    }
}
