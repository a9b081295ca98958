package app.stream2

import java.util.concurrent.ThreadFactory

/** Names the engine's single dispatcher thread. */
class ExecutorThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "pcam-engine")
}
