package app.stream2

/** Where and how to connect: candidate hosts of one PC, its port, and the pairing mode. */
data class StreamTarget(
    @JvmField val hosts: List<String>,
    @JvmField val port: Int = 47810,
    @JvmField val pcId: String? = null,
    @JvmField val pcName: String? = null,
    @JvmField val pairMode: PairMode = PairMode.AUTO,
    @JvmField val keyBytes: ByteArray? = null,
) {
    // The key compares by content, so the same pairing link read twice is the same target.
    override fun equals(other: Any?) = other is StreamTarget && hosts == other.hosts && port == other.port &&
        pcId == other.pcId && pcName == other.pcName && pairMode == other.pairMode && keyBytes.contentEquals(other.keyBytes)

    override fun hashCode() = listOf(hosts, port, pcId, pcName, pairMode).hashCode() * 31 + keyBytes.contentHashCode()
}
