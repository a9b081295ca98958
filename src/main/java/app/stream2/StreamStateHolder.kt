package app.stream2

import kotlinx.coroutines.flow.MutableStateFlow

/** The one running engine and its published state, error and stats. */
object StreamStateHolder {
    @JvmField val lock = Any()

    @JvmField @Volatile var engine: StreamEngine? = null

    @JvmField val state = MutableStateFlow<StreamState>(IdleState)

    @JvmField val error = MutableStateFlow<String?>(null)

    @JvmField val stats = MutableStateFlow<StreamStats?>(null)
}
