/*
 * Reads single fields out of protocol JSON objects and draws three small Compose pieces of the UI.
 * The get* readers and optString first cast the field to JsonPrimitive, so a missing key or an
 * object or array in its place yields null, and requireString turns that null into a
 * MessageFormatException. permissionScreen, header and iconButton keep no state of their own: they
 * draw what their parameters say and report clicks through the callbacks they are given.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import app.ui2.IconLabelContent
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.localization.Localizer

// Readers for one field of a protocol JSON object. An absent key, a JSON null, an object or an
// array in its place, or a value of another type all read as null.

fun JsonObject.optString(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

/** Like [optString], but a missing value is a malformed record. */
fun JsonObject.requireString(key: String): String =
  optString(key) ?: throw MessageFormatException("missing string field \"$key\"")

/**
 * Delegates to optString, so a number or boolean primitive comes back as its literal text, for
 * example 5 reads as "5", and only a JSON null, a missing key or a non-primitive gives null.
 */
fun getString(json: JsonObject, key: String): String? = json.optString(key)

/**
 * The primitive's content is parsed as an Int, so a fractional value such as 2.5 or one outside
 * the Int range such as 3000000000 reads as null rather than being rounded or cut.
 */
fun getInt(json: JsonObject, key: String): Int? = (json[key] as? JsonPrimitive)?.intOrNull

/**
 * Same rule with the Long range, so 3000000000 reads here although getInt refuses it.
 */
fun getLong(json: JsonObject, key: String): Long? = (json[key] as? JsonPrimitive)?.longOrNull

/**
 * Any numeric content parses, so an integer field such as 7 reads as 7.0; text that is not a
 * number reads as null.
 */
fun getNumber(json: JsonObject, key: String): Double? = (json[key] as? JsonPrimitive)?.doubleOrNull

/**
 * Only the literal true or false reads; 1, 0 or any other content gives null.
 */
fun getBoolean(json: JsonObject, key: String): Boolean? = (json[key] as? JsonPrimitive)?.booleanOrNull

/** The candidate hosts for one announced or typed address. */
fun addressListOf(host: String): List<String> = listOf(host)

/**
 * Shown until the camera is allowed. Once asked ([requested]) and still refused, the permission
 * may be blocked, so the way to the app's system settings is offered too.
 */
@Composable
fun permissionScreen(requested: Boolean, onRequest: () -> Unit, onOpenSettings: () -> Unit) {
  // The system-bar paddings come before the 24dp padding, so the content keeps 24dp clear of the
  // bars, and spacedBy with CenterVertically groups the items in the middle 16dp apart.
  Column(
    Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding().padding(24.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
  ) {
    Text(Localizer.translate("Permite el acceso a la cámara"), style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
    Text(
      Localizer.translate(
        "PhoneCam Pro envía el video de la cámara directamente a tu PC por Wi-Fi o USB, sin pasar por internet. El micrófono es opcional (solo si el PC pide audio) y las notificaciones muestran que la transmisión está activa."
      ),
      color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center,
    )
    // Stays shown and active after the first request, so the user can ask again; whether the
    // system still shows a dialog is up to the platform.
    Button(onClick = onRequest, modifier = Modifier.fillMaxWidth().height(52.dp)) { Text(Localizer.translate("Permitir cámara")) }
    // The screen never checks the permission itself; the caller sets requested once a request has
    // come back, and only then do the blocked-permission text and the settings button appear.
    if (requested) {
      Text(
        Localizer.translate("El permiso de cámara está bloqueado. Actívalo en Ajustes > Aplicaciones > PhoneCam Pro > Permisos."),
        color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center,
      )
      OutlinedButton(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth().height(52.dp)) { Text(Localizer.translate("Abrir ajustes")) }
    }
  }
}

/** A screen's title row, with an optional icon before the title. */
@JvmName("header")
@Composable
fun header(
  title: String,
  iconRes: Int? = null,
  contentColor: Color = MaterialTheme.colorScheme.onBackground,
  containerColor: Color = Color.Transparent,
) {
  // Background is applied before padding, so containerColor also fills the 20dp and 14dp padded
  // margins around the title.
  Row(
    Modifier.fillMaxWidth().background(containerColor).padding(horizontal = 20.dp, vertical = 14.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Without an icon the title starts right at the 20dp inset; with one it is pushed right by the
    // 24dp icon plus the 12dp spacer.
    if (iconRes != null) {
      // No content description, since the title next to it already names the row.
      Icon(painterResource(iconRes), contentDescription = null, tint = contentColor, modifier = Modifier.size(24.dp))
      Spacer(Modifier.width(12.dp))
    }
    Text(title, color = contentColor, style = MaterialTheme.typography.titleLarge)
  }
}

/** A round icon button with its label below; [selected] fills it, [loading] shows progress instead of the icon. */
@Composable
fun iconButton(
  iconRes: Int,
  label: String,
  onClick: () -> Unit,
  enabled: Boolean = true,
  selected: Boolean = false,
  loading: Boolean = false,
) {
  // A fixed 60dp column keeps a row of these buttons evenly sized whatever the label length;
  // longer labels wrap under the button.
  Column(Modifier.width(60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    // loading disables the button even when enabled is true, so a press cannot be repeated while
    // progress shows; selected only switches between filled and tonal colours.
    FilledIconButton(
      onClick = onClick,
      enabled = enabled && !loading,
      colors = if (selected) IconButtonDefaults.filledIconButtonColors() else IconButtonDefaults.filledTonalIconButtonColors(),
      modifier = Modifier.size(52.dp),
    ) {
      // The spinner replaces only the icon; the label below keeps showing.
      if (loading) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
      else IconLabelContent(label, iconRes).invoke(currentComposer, 0)
    }
    Text(label, fontSize = 11.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 4.dp))
  }
}
