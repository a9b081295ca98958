package app.pairing

import android.content.Context
import crypto.CryptoUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import pcam.pairing.PairedPc
import pcam.pairing.ProtocolJson

/**
 * The PCs this phone is paired with, kept in the app's SharedPreferences ("pairings"), one JSON
 * entry per pcId. Reads and writes lock this store.
 */
class PairingStore(context: Context) {
  private val prefs = context.getSharedPreferences("pairings", Context.MODE_PRIVATE)

  /** By pcId; guarded by this store's monitor. */
  val pairings = LinkedHashMap<String, PairedPc>()

  private val mutableList = MutableStateFlow<List<PairedPc>>(emptyList())

  /** The paired PCs, in pairing order, for the UI. */
  val list: StateFlow<List<PairedPc>> = mutableList.asStateFlow()

  init {
    synchronized(this) {
      for ((pcId, value) in prefs.all) {
        // An entry that no longer parses is dropped rather than failing the app.
        val pc = runCatching { decode(pcId, value as String) }.getOrNull() ?: continue
        pairings[pcId] = pc
      }
      val sorted = pairings.values.sortedBy { it.pairedAt }
      pairings.clear()
      sorted.forEach { pairings[it.pcId] = it }
      mutableList.value = sorted
    }
  }

  fun getPairing(pcId: String): PairedPc? = synchronized(this) { pairings[pcId] }

  /** Adds or replaces the pairing for pc.pcId. */
  fun savePairing(pc: PairedPc) {
    synchronized(this) {
      pairings[pc.pcId] = pc
      prefs.edit().putString(pc.pcId, encode(pc)).apply()
      mutableList.value = pairings.values.toList()
    }
  }

  /** Puts [host] first among the addresses of a paired PC; an unknown pcId is ignored. */
  fun savePairing(pcId: String, host: String) {
    synchronized(this) {
      val pc = pairings[pcId] ?: return
      val addresses = listOf(host) + pc.lastAddresses.filter { it != host }
      if (addresses != pc.lastAddresses) savePairing(PairedPc.copy(pc, null, addresses, 2))
    }
  }

  fun removePairing(pcId: String) {
    synchronized(this) {
      if (pairings.remove(pcId) == null) return
      prefs.edit().remove(pcId).apply()
      mutableList.value = pairings.values.toList()
    }
  }

  private fun encode(pc: PairedPc): String =
    JsonObject(
      mapOf(
        "pcName" to JsonPrimitive(pc.pcName),
        "key" to JsonPrimitive(CryptoUtils.encodeBase64(pc.sharedKey)),
        "addresses" to JsonArray(pc.lastAddresses.map { JsonPrimitive(it) }),
        "pairedAt" to JsonPrimitive(pc.pairedAt)
      )
    ).toString()

  private fun decode(pcId: String, text: String): PairedPc {
    val json = ProtocolJson.json.parseToJsonElement(text).jsonObject
    return PairedPc(
      pcId,
      json.getValue("pcName").jsonPrimitive.content,
      CryptoUtils.decodeBase64(json.getValue("key").jsonPrimitive.content),
      json.getValue("addresses").jsonArray.map { it.jsonPrimitive.content },
      json.getValue("pairedAt").jsonPrimitive.long
    )
  }
}
