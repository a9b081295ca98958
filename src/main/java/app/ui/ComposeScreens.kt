/*
 * Holds the phone's home and settings screens plus the helpers they rely on: parsing a typed
 * address, reading and writing big-endian integers, decoding a feedback record and a stream
 * configuration, and asking the streaming service to stop. The composables keep no shared state;
 * each screen gets its data as parameters and reports every user action through a callback, so the
 * caller owns connection, pairing and settings state. Only dialog visibility and unsaved text
 * fields live in `remember` state inside the screens. Visible text passes through
 * `Localizer.translate` or `Localizer.format`.
 */
@file:JvmName("ComposeScreens")

package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbevio.app.service.StreamingService
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import app.discovery.DiscoveredPc
import app.compat.getBoolean
import app.compat.getInt
import app.compat.getNumber
import app.compat.getString
import app.localization.Localizer
import app.ui2.IconsAndLabels
import app.settings.SettingsValues
import app.stream2.StreamStateHolder
import pcam.pairing.Feedback
import pcam.pairing.PairedPc
import pcam.pairing.RecordException
import pcam.pairing.StreamConfig

/** Parses "host" or "host:port"; without a port the default 47810 is used. */
fun parseHostPort(input: String): Pair<String, Int>? {
  val text = input.trim()
  // Blank input or any space is rejected, so the result is either a usable pair or null, never an
  // empty host.
  if (text.isEmpty() || text.contains(' ')) return null
  val colon = text.indexOf(':')
  // The port is split off only when exactly one colon follows a non-empty host. Input with several
  // colons skips this branch and is returned whole as the host with the default port.
  if (colon > 0 && text.count { it == ':' } == 1) {
    val port = text.substring(colon + 1).toIntOrNull()
    if (port != null && port in 1..65535) {
      return Pair(text.substring(0, colon), port)
    }
    return null
  }
  return Pair(text, 47810)
}

/**
 * Decodes six consecutive 4-byte big-endian fields from offsets 0 to 20 and throws if fewer than
 * 24 bytes arrive; extra bytes are ignored. The first five are masked into unsigned Longs, so
 * bytes FF FF FF FF read as 4294967295 rather than -1. The sixth stays a signed Int.
 */
@Throws(RecordException::class)
fun parseFeedback(bytes: ByteArray): Feedback {
  if (bytes.size < 24) throw RecordException("short FEEDBACK")
  return Feedback(
    getInt(0, bytes).toLong() and 0xffffffffL,
    getInt(4, bytes).toLong() and 0xffffffffL,
    getInt(8, bytes).toLong() and 0xffffffffL,
    getInt(12, bytes).toLong() and 0xffffffffL,
    getInt(16, bytes).toLong() and 0xffffffffL,
    getInt(20, bytes),
  )
}

/** Writes [value] big-endian at [offset]. */
fun putInt(bytes: ByteArray, offset: Int, value: Int) {
  // Each shift moves the wanted byte into the low 8 bits and `toByte` drops the rest. The caller
  // must leave four bytes of room from `offset`, or the array access throws.
  bytes[offset] = (value ushr 24).toByte()
  bytes[offset + 1] = (value ushr 16).toByte()
  bytes[offset + 2] = (value ushr 8).toByte()
  bytes[offset + 3] = value.toByte()
}

/** Writes [value] big-endian at [offset]. */
fun putLong(bytes: ByteArray, offset: Int, value: Long) {
  // Byte i takes the bits shifted down by 56 - 8i, so i = 0 stores the most significant byte and i
  // = 7 the least, eight bytes in all.
  for (i in 0 until 8) {
    bytes[offset + i] = (value ushr (56 - i * 8)).toInt().toByte()
  }
}

/** Reads a big-endian int at [offset]. */
fun getInt(offset: Int, bytes: ByteArray): Int {
  // Kotlin infix calls group left to right, so each term is `(b and 0xff) shl n`. The mask stops a
  // negative byte from sign-extending over the higher bits. Bytes 00 00 01 2C give 256 + 44 = 300.
  val high = (bytes[offset].toInt() and 0xff shl 24) or
    (bytes[offset + 1].toInt() and 0xff shl 16) or
    (bytes[offset + 2].toInt() and 0xff shl 8)
  return (bytes[offset + 3].toInt() and 0xff) or high
}

/**
 * Only width, height and fps are required; a missing one throws `RecordException` naming the
 * field. Every other field falls back to the default written beside it.
 */
@Throws(RecordException::class)
fun parseStreamConfig(json: JsonObject): StreamConfig {
  // `cameraId` has no fallback and is passed on as whatever `getString` returns, null included.
  val cameraId = getString(json, "cameraId")
  val zoomRatio = getNumber(json, "zoomRatio") ?: 1.0
  val width = getInt(json, "width") ?: throw RecordException("missing width")
  val height = getInt(json, "height") ?: throw RecordException("missing height")
  val fps = getInt(json, "fps") ?: throw RecordException("missing fps")
  // Unset fields default to "h264" at 20000000 bitrate in "cbr" mode, adaptive on, a 2.0 keyframe
  // interval, and audio, high speed, stabilization and HDR off.
  val codec = getString(json, "codec") ?: "h264"
  val bitrate = getInt(json, "bitrate") ?: 20000000
  val bitrateMode = getString(json, "bitrateMode") ?: "cbr"
  val adaptive = getBoolean(json, "adaptive") ?: true
  val keyframeIntervalSec = getNumber(json, "keyframeIntervalSec") ?: 2.0
  val audio = getBoolean(json, "audio") ?: false
  val highSpeed = getBoolean(json, "highSpeed") ?: false
  val stabilization = getString(json, "stabilization") ?: "off"
  val hdr = getBoolean(json, "hdr") ?: false
  return StreamConfig(
    cameraId, zoomRatio, width, height, fps, codec, bitrate, bitrateMode,
    adaptive, keyframeIntervalSec, audio, highSpeed, stabilization, hdr,
  )
}

/** Asks the streaming service to stop, if a session is active. */
fun stopStreaming(context: Context) {
  // With no engine in `StreamStateHolder` there is no session, so no intent is sent and the
  // service is not started just to be told to stop.
  if (StreamStateHolder.engine == null) return
  context.startService(Intent(context, StreamingService::class.java).setAction("com.torbevio.app.STOP"))
}

/**
 * The typed text lives only in this dialog's remembered state; `onConnect` receives the parsed
 * pair, never the raw string.
 */
@Composable
fun InputDialog(onDismiss: () -> Unit, onConnect: (Pair<String, Int>) -> Unit) {
  var value by remember { mutableStateOf("") }
  // Recomputed on every keystroke's recomposition, so the confirm button is enabled exactly while
  // the text parses.
  val valid = parseHostPort(value) != null
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
      TextButton(onClick = { parseHostPort(value)?.let(onConnect) }, enabled = valid) {
        Text(Localizer.translate("Conectar"))
      }
    },
    dismissButton = { TextButton(onClick = onDismiss) { Text(Localizer.translate("Cancelar")) } },
    title = { Text(Localizer.translate("Conectar por IP")) },
    text = {
      OutlinedTextField(
        value = value,
        onValueChange = { value = it },
        placeholder = { Text("192.168.1.50  o  192.168.1.50:47810") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
      )
    },
  )
}

/**
 * Shows `message` with a close button; the parent decides when it disappears by clearing the
 * message after `onDismiss`.
 */
@Composable
fun ErrorBanner(message: String, onDismiss: () -> Unit) {
  Card(colors = CardDefaults.cardColors(containerColor = Color(0xFF3A1C22))) {
    Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
      Text(message, fontSize = 13.sp, modifier = Modifier.weight(1f))
      TextButton(onClick = onDismiss) { Text(Localizer.translate("Cerrar")) }
    }
  }
}

@Composable
fun PairedDevicesScreen(
  discovered: List<DiscoveredPc>,
  paired: List<PairedPc>,
  scanning: Boolean,
  errorMessage: String?,
  connectingMessage: String?,
  onConnectDiscovered: (DiscoveredPc) -> Unit,
  onConnectPaired: (PairedPc) -> Unit,
  onConnectUsb: () -> Unit,
  onConnectIp: (Pair<String, Int>) -> Unit,
  onScanQr: () -> Unit,
  onOpenSettings: () -> Unit,
  onDismissError: () -> Unit,
  onCancelConnecting: () -> Unit,
) {
  var showIpDialog by remember { mutableStateOf(false) }
  // The ID sets mark discovered PCs that are already paired and keep paired PCs out of the offline
  // list once discovery has found them, so no PC gets two cards.
  val pairedIds = paired.map { it.pcId }.toSet()
  val discoveredIds = discovered.map { it.pcId }.toSet()
  // Paired PCs not seen by discovery but with a known address.
  val offlinePaired = paired.filter { it.pcId !in discoveredIds && it.lastAddresses.isNotEmpty() }

  // The list column and the connecting overlay share this Box; the overlay is declared second, so
  // it draws on top and covers the list.
  Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
    Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
      Row(
        Modifier.fillMaxWidth().padding(start = 20.dp, top = 12.dp, end = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Column(Modifier.weight(1f)) {
          Text("PhoneCam Pro", style = MaterialTheme.typography.headlineMedium)
          Text(
            Localizer.translate("Tu teléfono como webcam para el PC"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
        IconButton(onClick = onOpenSettings) { IconsAndLabels.settingsIcon.invoke(currentComposer, 0) }
      }

      LazyColumn(
        modifier = Modifier.weight(1f),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
      ) {
        // List order is fixed: error banner, USB card, the searching hint, discovered PCs, then
        // offline paired PCs.
        if (errorMessage != null) item { ErrorBanner(errorMessage, onDismissError) }
        // The USB card is highlighted whenever discovery has found nothing, scanning or not.
        item { UsbCard(highlighted = discovered.isEmpty(), onClick = onConnectUsb) }
        // The searching hint shows only while a scan runs and nothing has been found yet; it goes
        // away with the first result.
        if (scanning && discovered.isEmpty()) item { SearchingCard() }
        items(discovered) { pc ->
          PcCard(pc.name, pc.host, pc.pcId in pairedIds, Localizer.translate("Conectar")) { onConnectDiscovered(pc) }
        }
        // An offline paired PC shows its last known addresses joined with commas and is always
        // marked paired.
        items(offlinePaired) { pc ->
          PcCard(pc.pcName, pc.lastAddresses.joinToString(), true, Localizer.translate("Conectar")) { onConnectPaired(pc) }
        }
      }

      Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Button(onClick = onScanQr, modifier = Modifier.fillMaxWidth().height(52.dp)) {
          Text(Localizer.translate("Escanear QR"))
        }
        OutlinedButton(onClick = { showIpDialog = true }, modifier = Modifier.fillMaxWidth().height(52.dp)) {
          Text(Localizer.translate("Conectar por IP"))
        }
      }
    }

    // A non-null `connectingMessage` turns on a dimming overlay whose only action is cancel. Taps
    // on the cards underneath still reach them, because the overlay sets no click handling of its
    // own.
    if (connectingMessage != null) {
      Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.Center) {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest)) {
          Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Spacer(Modifier.height(12.dp))
            Text(connectingMessage)
            TextButton(onClick = onCancelConnecting) { Text(Localizer.translate("Cancelar")) }
          }
        }
      }
    }
  }
  // Sits outside the Box as its own dialog window. The dialog is closed before `onConnectIp` runs,
  // so it does not stay open while the connection starts.
  if (showIpDialog) InputDialog(
    onDismiss = { showIpDialog = false },
    onConnect = { host -> showIpDialog = false; onConnectIp(host) },
  )
}

/**
 * `detail` is a single host for discovered PCs or a list of addresses for offline ones. The paired
 * label shows only when `paired` is true.
 */
@Composable
fun PcCard(name: String, detail: String, paired: Boolean, actionLabel: String, onClick: () -> Unit) {
  Card(
    shape = RoundedCornerShape(18.dp),
    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
  ) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      Column(Modifier.weight(1f)) {
        Text(name, style = MaterialTheme.typography.titleMedium)
        Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        if (paired) Text(Localizer.translate("Emparejado"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
      }
      Button(onClick = onClick) { Text(actionLabel) }
    }
  }
}

@Composable
fun SearchingCard() {
  Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
      Spacer(Modifier.width(12.dp))
      Text(Localizer.translate("Buscando PCs en tu red…"))
    }
  }
}

/**
 * Emits the title and the card as two siblings, so the caller's Column spacing also separates the
 * heading from its card.
 */
@Composable
fun SettingsSection(title: String, content: @Composable () -> Unit) {
  Text(title, modifier = Modifier.padding(start = 4.dp, top = 8.dp), style = MaterialTheme.typography.titleMedium)
  Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) { content() }
}

/**
 * Each edit is sent as a transform of the current `SettingsValues` through `onChange`, so the
 * caller applies it to its latest copy rather than to the snapshot this screen received. The
 * system back gesture and the toolbar arrow both call `onBack`.
 */
@Composable
fun SettingsScreen(
  values: SettingsValues,
  paired: List<PairedPc>,
  micGranted: Boolean,
  onChange: ((SettingsValues) -> SettingsValues) -> Unit,
  onForget: (PairedPc) -> Unit,
  onRequestMic: () -> Unit,
  onBack: () -> Unit,
) {
  BackHandler(onBack = onBack)
  // Keyed on the saved device name, so the field resets whenever the stored name changes. Until
  // then, typing stays local and is applied only by the save button.
  var name by remember(values.deviceName) { mutableStateOf(values.deviceName) }
  var selectedForget by remember { mutableStateOf<PairedPc?>(null) }
  val context = LocalContext.current

  Column(
    Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding(),
  ) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
      IconButton(onClick = onBack) { IconsAndLabels.backIcon.invoke(currentComposer, 0) }
      Text(Localizer.translate("Ajustes"), style = MaterialTheme.typography.titleLarge)
    }

    Column(
      Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      SettingsSection(Localizer.translate("Este teléfono")) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
          OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text(Localizer.translate("Nombre del teléfono")) },
            singleLine = true,
            modifier = Modifier.weight(1f),
          )
          Spacer(Modifier.width(10.dp))
          // Only the save button commits the name; the text field alone never calls `onChange`.
          Button(onClick = { onChange { it.copy(deviceName = name) } }, shape = RoundedCornerShape(12.dp)) {
            Text(Localizer.translate("Guardar"))
          }
        }
      }
      SettingsSection(Localizer.translate("Transmisión")) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 9.dp)) {
          // Turning audio on without microphone permission asks for it, yet still stores the
          // enabled setting at once; turning it off never asks.
          ToggleRow(
            Localizer.translate("Audio"),
            Localizer.translate("Enviar el micrófono del teléfono al PC"),
            values.audioEnabled,
          ) { enabled ->
            if (enabled && !micGranted) onRequestMic()
            onChange { it.copy(audioEnabled = enabled) }
          }
        }
      }
      SettingsSection(Localizer.translate("Idioma")) {
        Row(
          Modifier.fillMaxWidth().clickable {
            // The per-app language screen exists from API 33. On older devices the row still looks
            // clickable but the click does nothing.
            if (Build.VERSION.SDK_INT >= 33) {
              context.startActivity(
                Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.fromParts("package", context.packageName, null)),
              )
            }
          }.padding(horizontal = 14.dp, vertical = 11.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Text(Localizer.translate("Idioma"), fontSize = 14.sp, modifier = Modifier.weight(1f))
          // Shows the default locale's language name, written in that same language.
          Text(Locale.getDefault().displayLanguage, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
      }
      SettingsSection(Localizer.translate("PCs emparejados")) {
        if (paired.isEmpty()) {
          Text(
            Localizer.translate("Aún no tienes PCs emparejados."),
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
          )
        } else {
          // Each row has a forget button that only selects the PC. Nothing is removed until the
          // confirmation dialog below calls `onForget`.
          paired.forEach { pc ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
              Column(Modifier.weight(1f)) {
                Text(pc.pcName, fontSize = 15.sp)
                Text(Localizer.translate("Emparejado"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
              }
              TextButton(onClick = { selectedForget = pc }) { Text(Localizer.translate("Olvidar")) }
            }
          }
        }
      }
      Text(
        Localizer.format(
          "PhoneCam Pro {0} · Conexión cifrada de extremo a extremo (AES-256-GCM), solo red local o USB.",
          "1.0.4",
        ),
        modifier = Modifier.padding(vertical = 16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
  }

  // The dialog is shown while a PC is selected. Confirming calls `onForget` and then clears the
  // selection; dismissing or cancelling only clears it.
  selectedForget?.let { pc ->
    AlertDialog(
      onDismissRequest = { selectedForget = null },
      confirmButton = { TextButton(onClick = { onForget(pc); selectedForget = null }) { Text(Localizer.translate("Olvidar")) } },
      dismissButton = { TextButton(onClick = { selectedForget = null }) { Text(Localizer.translate("Cancelar")) } },
      title = { Text(Localizer.format("¿Olvidar {0}?", pc.pcName)) },
      text = { Text(Localizer.translate("No podrá reconectar sin volver a emparejar.")) },
    )
  }
}

/**
 * The switch shows `value` unchanged until the caller passes in a new one, so `onChange` must
 * update the state it comes from for the toggle to move.
 */
@Composable
fun ToggleRow(label: String, caption: String, value: Boolean, onChange: (Boolean) -> Unit) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Column(Modifier.weight(1f)) {
      Text(label, style = MaterialTheme.typography.titleMedium)
      Text(caption, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
    Spacer(Modifier.height(0.dp))
    Switch(checked = value, onCheckedChange = onChange)
  }
}

@Composable
fun UsbCard(highlighted: Boolean, onClick: () -> Unit) {
  // `highlighted` only changes the card colour; the button and its click action stay the same.
  val color = if (highlighted) HighlightColor else MaterialTheme.colorScheme.surface
  Card(colors = CardDefaults.cardColors(containerColor = color)) {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      Text(Localizer.translate("Conectar por USB"), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
      Button(onClick = onClick) { Text(Localizer.translate("Conectar")) }
    }
  }
}

/** Fills the USB card while no PC has been discovered. */
private val HighlightColor = Color(0xFF1F3B57)
