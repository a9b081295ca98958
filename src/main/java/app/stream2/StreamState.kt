package app.stream2

/** What the engine is doing, as the service notification and the screens show it. */
sealed class StreamState

object IdleState : StreamState()

data class ConnectingState(@JvmField val local: Boolean, @JvmField val host: String) : StreamState()

data class ReconnectingState(@JvmField val host: String, @JvmField val attempt: Int) : StreamState()

/** A pairing code waiting for the user, from the PC at [address]; confirmed once accepted. */
data class PairedState(@JvmField val code: String, @JvmField val pcName: String, @JvmField val confirmed: Boolean, @JvmField val address: String? = null) :
    StreamState()

/** Connected to [host]; [status] is null until a stream runs. */
data class StatusState(@JvmField val host: String, @JvmField val local: Boolean, @JvmField val status: StreamStatus?) :
    StreamState()
