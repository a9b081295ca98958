package app.text

/** The string's UTF-8 bytes, as the protocol hashes and MACs them. */
fun String.utf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)
