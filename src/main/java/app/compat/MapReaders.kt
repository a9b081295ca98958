@file:JvmName("MapReaders")

package app.compat

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import pcam.pairing.MessageFormatException

// Readers for one field of a protocol JSON object. An absent key, a JSON null, an object or an
// array in its place, or a value of another type all read as null.

fun JsonObject.optString(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** Like [optString], but a missing value is a malformed record. */
fun JsonObject.requireString(key: String): String =
  optString(key) ?: throw MessageFormatException("missing string field \"$key\"")

fun getString(json: JsonObject, key: String): String? = json.optString(key)

fun getInt(json: JsonObject, key: String): Int? = (json[key] as? JsonPrimitive)?.intOrNull

fun getLong(json: JsonObject, key: String): Long? = (json[key] as? JsonPrimitive)?.longOrNull

fun getNumber(json: JsonObject, key: String): Double? = (json[key] as? JsonPrimitive)?.doubleOrNull

fun getBoolean(json: JsonObject, key: String): Boolean? = (json[key] as? JsonPrimitive)?.booleanOrNull

fun string(json: JsonObject, key: String): String? = getString(json, key)

fun int(json: JsonObject, key: String): Int? = getInt(json, key)

/** The candidate hosts for one announced or typed address. */
fun hostList(host: String): List<String> = listOf(host)

fun addressListOf(host: String): List<String> = listOf(host)
