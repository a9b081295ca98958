package app.stream2

/** Where and how to connect: candidate hosts of one PC, its port, and the pairing mode. */
data class StreamTarget(
    @JvmField val hosts: List<String>,
    @JvmField val port: Int = 47810,
    @JvmField val pcId: String? = null,
    @JvmField val pcName: String? = null,
    @JvmField val pairMode: PairMode = PairMode.AUTO,
    @JvmField val keyBytes: ByteArray? = null,
)
