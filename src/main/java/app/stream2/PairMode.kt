package app.stream2

/** How a connection authenticates: stored key when there is one, 6-digit code, or QR. */
enum class PairMode { AUTO, SAS, QR }
