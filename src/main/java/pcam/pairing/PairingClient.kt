/*
 * Runs the phone side of a connection handshake over one socket, then switches the frame reader
 * and writer to per-direction session keys. connect sets a single deadline, sends a hello (type 1)
 * with device details and a fresh 32-byte nonce, then branches by mode: reconnect proves knowledge
 * of a stored shared key with HMACs, SAS pairing does a commit-then-reveal ECDH exchange plus a
 * six-digit code the user approves, and QR pairing authenticates ECDH keys with the scanned token.
 * Every read goes through expect, which turns the time left before deadlineNanos into the socket
 * read timeout, so connect must run first. Both pairing paths end in finishPairing, which stores
 * the new pairing and derives the session keys.
 */
package pcam.pairing

import app.compat.optString
import app.compat.requireString
import app.log.Logger
import app.pairing.PairingStore
import app.text.utf8Bytes
import app.ui.PairingApprover
import crypto.CryptoUtils
import crypto.InvalidInputException
import ecdh.EcdhAgreement
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Phone-side state machine for the connection handshake.
 * One instance per connection attempt; all waits are bounded by an end-to-end deadline.
 */
internal class PairingClient(
  val socket: Socket,
  val reader: FrameReader,
  val writer: FrameWriter,
  val deviceInfo: DeviceIdentity,
  val store: PairingStore,
  val logger: Logger
) {
  /**
   * Set only by connect; remainingTimeoutMs and expect compare it with System.nanoTime, whose
   * origin is arbitrary, so the initial 0 is not a usable deadline.
   */
  var deadlineNanos: Long = 0

  fun connect(
    mode: ConnectionMode,
    expectedPcId: String?,
    qrToken: ByteArray?,
    pairingApprover: PairingApprover
  ): HandshakeResult {
    // Reconnect gets 15 s; both pairing modes get 180 s (180 * 1000 ms), which must also cover the
    // user's confirmation time in SAS mode.
    val timeoutMs = if (mode == ConnectionMode.RECONNECT) 15_000L else CONFIRM_TIMEOUT_SECONDS * 1000L
    deadlineNanos = System.nanoTime() + timeoutMs * 1_000_000L
    // Saved so the finally block can undo the per-read timeouts set by expect and the 0 set during
    // SAS approval.
    val previousTimeout = socket.soTimeout
    try {
      // 32 bytes, the same length decodeNonce requires of the PC's nonce.
      val phoneNonce = ByteArray(32).also { CryptoUtils.random.nextBytes(it) }
      send(
        1,
        buildJsonObject {
          put("v", 1)
          put("mode", mode.wireName)
          put("deviceId", deviceInfo.deviceId)
          put("deviceName", deviceInfo.deviceName)
          put("platform", "android")
          put("manufacturer", deviceInfo.manufacturer)
          put("model", deviceInfo.model)
          put("osVersion", deviceInfo.osVersion)
          put("appVersion", "1.0.4")
          put("nonce", CryptoUtils.encodeBase64(phoneNonce))
          // Sent only when the caller targets a specific PC; each mode also checks the returned
          // pcId against it case-insensitively.
          if (expectedPcId != null) put("pcId", expectedPcId)
        }
      )
      val result =
        when (mode) {
          ConnectionMode.RECONNECT -> reconnect(phoneNonce, expectedPcId)
          ConnectionMode.PAIR_SAS -> pairBySas(phoneNonce, expectedPcId, pairingApprover)
          ConnectionMode.PAIR_QR -> {
            // A missing token throws IllegalArgumentException, which neither catch below converts.
            val token = requireNotNull(qrToken) { "pair_qr needs the QR token" }
            pairByQr(phoneNonce, expectedPcId, token)
          }
        }
      // From here on, frames in both directions use the session keys.
      writer.setKey(result.keys.phoneToPc)
      // Reached only on success, so a failed handshake never leaves keys installed on the reader
      // or writer.
      reader.setKey(result.keys.pcToPhone)
      return result
    } catch (failure: InvalidInputException) {
      // Crypto and parse failures are rethrown as ProtocolException with code "protocol";
      // ProtocolExceptions from the mode handlers pass through unchanged.
      throw ProtocolException("protocol", "crypto error: ${failure.message}", failure)
    } catch (failure: MessageFormatException) {
      throw ProtocolException("protocol", failure.message ?: "protocol error", failure)
    } finally {
      try {
        // Runs on success and failure alike; a failure to restore the timeout is ignored so it
        // cannot hide the original exception.
        socket.soTimeout = previousTimeout
      } catch (ignored: IOException) {
      }
    }
  }

  /**
   * Mutual authentication with the stored shared key: the phone sends its MAC first, and the PC's
   * AUTH_OK MAC is then checked against one computed locally.
   */
  fun reconnect(phoneNonce: ByteArray, expectedPcId: String?): HandshakeResult {
    val challenge = expect(2)
    // Both ids are lowercased before comparing, and this one before the store lookup.
    val pcId = challenge.requireString("pcId").lowercase()
    val pcName = challenge.optString("pcName") ?: ""
    if (expectedPcId != null && expectedPcId.lowercase() != pcId) {
      throw ProtocolException("pc_mismatch", "connected to a different PC ($pcId)", null)
    }
    val paired = store.getPairing(pcId)
    if (paired == null) {
      throw ProtocolException("local_not_paired", "PC $pcId is not paired on this phone", null)
    }
    // Read only after the store check, so an unpaired PC fails with local_not_paired before its
    // nonce is validated.
    val pcNonce = decodeNonce(challenge.requireString("nonce"))
    // Covers both nonces and both ids, so the MAC is tied to this session and this phone/PC pair.
    val phoneMac = deviceInfo.deviceId.let { deviceId ->
      CryptoUtils.hmacSha256(
        paired.sharedKey,
        "PCAM1 auth phone".utf8Bytes(),
        phoneNonce,
        pcNonce,
        deviceId.utf8Bytes(),
        pcId.utf8Bytes()
      )
    }
    send(3, buildJsonObject { put("mac", CryptoUtils.encodeBase64(phoneMac)) })

    val auth = expect(4) // AUTH_OK
    val pcMac = CryptoUtils.decodeBase64(auth.requireString("mac"))
    // Same inputs as the phone MAC but a different label, so the phone's own MAC echoed back
    // cannot pass as the PC's.
    val expectedPcMac =
      deviceInfo.deviceId.let { deviceId ->
        CryptoUtils.hmacSha256(
          paired.sharedKey,
          "PCAM1 auth pc".utf8Bytes(),
          phoneNonce,
          pcNonce,
          deviceId.utf8Bytes(),
          pcId.utf8Bytes()
        )
      }
    // MessageDigest.isEqual compares without exiting at the first differing byte.
    if (!MessageDigest.isEqual(pcMac, expectedPcMac)) {
      throw ProtocolException("pc_auth_failed", "PC authentication failed (AUTH_OK MAC)", null)
    }
    // A name change reported by an authenticated PC is written back to the store; an empty name
    // keeps the stored one.
    if (pcName.isNotEmpty() && pcName != paired.pcName) {
      store.savePairing(PairedPc.copy(paired, pcName, null, 8))
    }
    logger.info("reconnect authenticated with $pcId")
    // 64 bytes from HKDF, salted with both nonces, split into two 32-byte keys, one per direction.
    val sessionKeys =
      CryptoUtils.hkdf(paired.sharedKey, CryptoUtils.concat(phoneNonce, pcNonce), "PCAM1 session keys".utf8Bytes(), 64)
    return HandshakeResult(
      pcId,
      pcName.ifEmpty { paired.pcName },
      paired.sharedKey,
      SessionKeys(sessionKeys.copyOfRange(0, 32), sessionKeys.copyOfRange(32, 64)),
      false,
      ConnectionMode.RECONNECT
    )
  }

  fun pairBySas(
    phoneNonce: ByteArray,
    expectedPcId: String?,
    pairingApprover: PairingApprover
  ): HandshakeResult {
    // The PC's commitment arrives before the phone sends its own public key.
    val pcInfo = expect(5)
    val pcId = pcInfo.requireString("pcId").lowercase()
    val pcName = pcInfo.optString("pcName") ?: ""
    if (expectedPcId != null && expectedPcId.lowercase() != pcId) {
      throw ProtocolException("pc_mismatch", "connected to a different PC ($pcId)", null)
    }
    val pcCommit = CryptoUtils.decodeBase64(pcInfo.requireString("commit"))

    val keyPairGenerator = KeyPairGenerator.getInstance("EC")
    keyPairGenerator.initialize(ECGenParameterSpec("secp256r1"))
    val agreement = EcdhAgreement(keyPairGenerator.generateKeyPair())
    // Sent before the reveal, so the PC has committed to its key before seeing the phone's.
    send(6, buildJsonObject { put("pk", CryptoUtils.encodeBase64(agreement.publicKey)) })

    val reveal = expect(7) // PAIR_REVEAL
    val pcPublicKey = reveal.requireString("pk")
    val pcPublicBytes = CryptoUtils.decodeBase64(pcPublicKey)
    val pcNonce = decodeNonce(reveal.requireString("n"))
    val expectedCommit = CryptoUtils.sha256(pcPublicBytes, pcNonce)
    if (!MessageDigest.isEqual(expectedCommit, pcCommit)) {
      // The revealed key and nonce must hash to the commitment sent first,
      // so a key swapped in transit is caught here.
      throw ProtocolException("commit_mismatch", "PAIR_REVEAL does not match PAIR_COMMIT", null)
    }
    val shared = agreement.derive(pcPublicBytes)
    // Both public keys and both nonces feed the code, so if either side's key was altered the two
    // screens would show different codes.
    val sasDigest = CryptoUtils.sha256("PCAM1 sas".utf8Bytes(), pcPublicBytes, agreement.publicKey, pcNonce, phoneNonce)
    // The first four digest bytes, read big-endian, give the six-digit comparison code.
    val sasValue =
      (((sasDigest[0].toLong() and 0xffL) shl 24) or
        ((sasDigest[1].toLong() and 0xffL) shl 16) or
        ((sasDigest[2].toLong() and 0xffL) shl 8) or
        (sasDigest[3].toLong() and 0xffL)) % 1_000_000L
    // Zero-padded: bytes 00 01 00 00 give 65536, shown as "065536"; bytes ff ff ff ff give
    // 4294967295 % 1000000 = 967295.
    val shortCode = "%06d".format(sasValue)
    logger.info("SAS $shortCode")

    // The socket read timeout is lifted while the user confirms the code;
    // the handshake deadline still applies afterwards.
    val completion = CompletionLatch()
    val decision = AtomicReference<Any?>(null)
    val done = CountDownLatch(1)
    // 0 disables the read timeout so the reader thread's blocking read survives a long
    // confirmation; connect's finally restores the old value.
    socket.soTimeout = 0 // timeouts are enforced with the CountDownLatch below
    val pairReader = ResultDispatcher(decision, this, done, completion)
    Thread(pairReader, "pcam-pair-reader").apply { isDaemon = true }.start()

    // An exception thrown by the approver counts as a rejection.
    val approved =
      runCatching { pairingApprover.requestApproval(shortCode, pcName, completion) }
        .getOrDefault(false)

    // A zero abort count means the PC side ended while the user was deciding; a Frame left in
    // decision after up to 1 s gives its specific error, otherwise a generic "closed".
    if (completion.abortLatch.count == 0L) {
      // The PC ended the pairing while the user was deciding.
      done.await(1, TimeUnit.SECONDS)
      val rejection = decision.get()
      if (rejection is Frame) throwIfError(rejection)
      throw ProtocolException("closed", "PC aborted pairing (${completion.error})", null)
    }
    if (!approved) {
      try {
        // Best-effort notice to the PC; a send failure is ignored so user_rejected is still the
        // reported outcome.
        send(96, buildJsonObject { put("reason", "pair_rejected") })
      } catch (ignored: IOException) {
      }
      throw ProtocolException("user_rejected", "user cancelled pairing", null)
    }

    send(8, buildJsonObject { })
    // remainingTimeoutMs throws "timeout" itself if the approval used up the whole deadline.
    if (!done.await(remainingTimeoutMs(), TimeUnit.MILLISECONDS)) {
      throw ProtocolException("timeout", "timed out waiting for PAIR_OK", null)
    }
    // decision holds either the failure or the frame read by the reader thread; a failure is
    // mapped as in expect.
    val outcome =
      when (val received = decision.get()) {
        is Throwable -> throw toPairingException(received)
        else -> expectType(received as Frame, 9) // PAIR_OK
      }
    return finishPairing(outcome, shared, phoneNonce, pcNonce, pcId, pcName, ConnectionMode.PAIR_SAS)
  }

  fun pairByQr(phoneNonce: ByteArray, expectedPcId: String?, qrToken: ByteArray): HandshakeResult {
    // QR_KEY's MAC is keyed by the QR token and covers this session's phone nonce, so a QR_KEY
    // recorded from another session fails.
    val pcKey = expect(10) // QR_KEY
    val pcId = pcKey.requireString("pcId").lowercase()
    val pcName = pcKey.optString("pcName") ?: ""
    if (expectedPcId != null && expectedPcId.lowercase() != pcId) {
      throw ProtocolException("pc_mismatch", "connected to a different PC ($pcId)", null)
    }
    val pcPublicKey = CryptoUtils.decodeBase64(pcKey.requireString("pk"))
    val pcNonce = decodeNonce(pcKey.requireString("n"))
    val pcMac = CryptoUtils.decodeBase64(pcKey.requireString("mac"))
    val expectedMac = CryptoUtils.hmacSha256(qrToken, "PCAM1 qr pc".utf8Bytes(), phoneNonce, pcPublicKey, pcNonce)
    if (!MessageDigest.isEqual(pcMac, expectedMac)) {
      throw ProtocolException("pc_auth_failed", "QR_KEY MAC invalid (wrong or expired QR)", null)
    }
    val keyPairGenerator = KeyPairGenerator.getInstance("EC")
    keyPairGenerator.initialize(ECGenParameterSpec("secp256r1"))
    val agreement = EcdhAgreement(keyPairGenerator.generateKeyPair())
    // The shared secret is derived only after the PC's key has been authenticated.
    val shared = agreement.derive(pcPublicKey)
    send(
      11,
      buildJsonObject {
        put("pk", CryptoUtils.encodeBase64(agreement.publicKey))
        put(
          "mac",
          CryptoUtils.encodeBase64(
            CryptoUtils.hmacSha256(qrToken, "PCAM1 qr phone".utf8Bytes(), phoneNonce, pcPublicKey, agreement.publicKey)
          )
        )
      }
    )
    val outcome = expect(9) // PAIR_OK
    return finishPairing(outcome, shared, phoneNonce, pcNonce, pcId, pcName, ConnectionMode.PAIR_QR)
  }

  fun finishPairing(
    paired: JsonObject,
    shared: ByteArray,
    phoneNonce: ByteArray,
    pcNonce: ByteArray,
    pcId: String,
    pcName: String,
    mode: ConnectionMode
  ): HandshakeResult {
    val transcript = CryptoUtils.concat(phoneNonce, pcNonce)
    // The long-term 32-byte pairing secret comes from HKDF over the ECDH output, salted with phone
    // nonce then PC nonce.
    val secret = CryptoUtils.hkdf(shared, transcript, "PCAM1 pair key".utf8Bytes(), 32)
    val pcMac = CryptoUtils.decodeBase64(paired.requireString("mac"))
    // PAIR_OK must prove the PC derived the same secret; nothing is stored if it does not.
    val expectedMac = CryptoUtils.hmacSha256(secret, "PCAM1 pair pc".utf8Bytes(), phoneNonce, pcNonce)
    if (!MessageDigest.isEqual(pcMac, expectedMac)) {
      throw ProtocolException("pc_auth_failed", "PAIR_OK MAC invalid", null)
    }
    // Remember the address we reached the PC at, followed by the ones already known.
    val existing = store.getPairing(pcId)
    val hostAddress = socket.inetAddress?.hostAddress
    val addresses =
      buildList {
        if (hostAddress != null) add(hostAddress)
        existing?.lastAddresses?.filterNotTo(this) { it == hostAddress }
      }.distinct()
    // Replaces any earlier pairing for this pcId, including its secret.
    store.savePairing(
      PairedPc(
        pcId,
        pcName,
        secret,
        addresses,
        System.currentTimeMillis()
      )
    )
    logger.info("paired with $pcId ($pcName) via ${mode.wireName}")
    // Same label and transcript as reconnect, but keyed with the new secret.
    val sessionKeys = CryptoUtils.hkdf(secret, transcript, "PCAM1 session keys".utf8Bytes(), 64)
    return HandshakeResult(
      pcId,
      pcName,
      secret,
      SessionKeys(sessionKeys.copyOfRange(0, 32), sessionKeys.copyOfRange(32, 64)),
      true,
      mode
    )
  }

  // --- plumbing ------------------------------------------------------------

  fun remainingTimeoutMs(): Long {
    // Integer division truncates, so 999999 ns left becomes 0 ms and counts as expired.
    val remaining = (deadlineNanos - System.nanoTime()) / 1_000_000
    if (remaining <= 0) throw ProtocolException("timeout", "handshake timed out", null)
    return remaining
  }

  fun send(
    type: Int,
    payload: JsonObject
  ) {
    // Kotlin's toByteArray encodes UTF-8; toByte keeps only the low 8 bits of type, which fits
    // every type sent here (1 to 96).
    val body = payload.toString().toByteArray()
    // One type byte followed by the JSON body.
    val record = ByteArray(body.size + 1)
    record[0] = type.toByte()
    System.arraycopy(body, 0, record, 1, body.size)
    writer.writeRecord(record.size, record)
  }

  fun expect(type: Int): JsonObject {
    // Clamped into Int range and kept at least 1 ms, because a socket timeout of 0 means wait
    // forever.
    socket.soTimeout =
      (minOf(remainingTimeoutMs(), Int.MAX_VALUE.toLong()).toInt()).coerceAtLeast(1)
    val record =
      try {
        readKnownMessage()
      } catch (readFailure: Exception) {
        // Socket timeouts, I/O errors and other failures become ProtocolException with codes
        // timeout, closed or protocol.
        throw toPairingException(readFailure)
      }
    return expectType(record, type)
  }

  /** Reads the next message of a type this client knows, ignoring newer PC additions. */
  fun readKnownMessage(): Frame {
    while (true) {
      val record = reader.readRecord()
      // The loop has no count limit; each read is bounded only by the socket timeout set in
      // expect.
      if (record.type in MessageTypes.knownTypes) return record
      // Forward compatibility: newer PC, ignore the unknown type.
      logger.info("ignoring unknown message type ${record.type}")
    }
  }

  companion object {
    private const val CONFIRM_TIMEOUT_SECONDS = 180L

    /**
     * Error and close frames are checked before the type, so they raise their own codes rather
     * than a type mismatch.
     */
    fun expectType(
      frame: Frame,
      type: Int
    ): JsonObject {
      throwIfError(frame)
      if (frame.type != type) {
        throw ProtocolException(
          "protocol",
          "expected ${MessageTypes.typeName(type)}, got ${MessageTypes.typeName(frame.type)}",
          null
        )
      }
      return ProtocolJson.parseObject(frame.payload)
    }

    fun decodeNonce(base64: String): ByteArray {
      val nonce = CryptoUtils.decodeBase64(base64)
      // Any length other than 32 is rejected, including an empty string.
      if (nonce.size != 32) throw ProtocolException("protocol", "nonce must be 32 bytes", null)
      return nonce
    }

    /** Turns an error or close message from the PC into the matching exception; returns otherwise. */
    fun throwIfError(frame: Frame) {
      when (frame.type) {
        // error reported by the PC
        81 -> {
          // A payload that does not parse still raises, with code "error" and a generic message.
          val body = runCatching { ProtocolJson.parseObject(frame.payload) }.getOrNull()
          val code = body?.optString("code") ?: "error"
          throw ProtocolException(
            code,
            body?.optString("message") ?: "PC error $code",
            null
          )
        }

        // the PC closed the connection
        96 -> {
          val body = runCatching { ProtocolJson.parseObject(frame.payload) }.getOrNull()
          // The reason falls back to "bye" when the body is missing or unparsable.
          val reason = body?.optString("reason") ?: "bye"
          throw ProtocolException("closed", "PC closed the connection ($reason)", null)
        }
      }
    }

    /**
     * SocketTimeoutException is an IOException, so it must be matched before the IOException
     * branch to map to "timeout".
     */
    fun toPairingException(failure: Throwable): Exception =
      when (failure) {
        is ProtocolException -> failure

        is SocketTimeoutException -> ProtocolException("timeout", "handshake timed out", failure)

        is IOException ->
          ProtocolException(
            "closed",
            "connection lost during handshake: ${failure.message}",
            failure
          )

        else -> ProtocolException("protocol", failure.message ?: failure.toString(), failure)
      }
  }
}
