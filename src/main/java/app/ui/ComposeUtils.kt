/*
 * Composes the app's main screens and turns user actions into engine commands. MainScreen collects
 * StreamStateHolder's state, error and stats flows, the activity's permission and deep-link flows,
 * and the app's battery, settings, pairing and discovery flows, then hands them all to
 * ConnectionContent inside the theme. A pairing link goes through handlePairingUri, which
 * validates it into a StreamTarget with PairMode.QR, and connectToHosts packs a StreamTarget into
 * a CONNECT intent for StreamingService. pairingScreen and streamScreen draw state and report
 * clicks through callbacks, except that streamScreen's preview and audio buttons write to
 * SettingsStore themselves.
 */
@file:JvmName("ComposeUtils")

package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import app.battery.BatteryState
import app.compat.header
import app.compat.iconButton
import app.localization.Localizer
import app.stream2.ConnectingState
import app.stream2.PairMode
import app.stream2.PairedState
import app.stream2.ReconnectingState
import app.stream2.StatusState
import app.stream2.StreamState
import app.stream2.StreamStateHolder
import app.stream2.StreamStats
import app.stream2.StreamStatus
import app.stream2.StreamTarget
import app.ui2.BoxSurfaceContent
import app.ui2.ConnectionContent
import app.ui2.CopyResultCoroutine
import app.ui2.RaceScope
import app.ui2.ResultHandler
import app.ui2.SurfaceCallback
import app.ui2.ThemeDefaults
import app.ui2.WindowBrightness
import com.journeyapps.barcodescanner.ScanContract
import com.torbevio.app.MainActivity
import com.torbevio.app.PhoneCamApp
import com.torbevio.app.R
import com.torbevio.app.service.StreamingService
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import pcam.pairing.QrPairingInfo

/**
 * The root screen: builds the launchers and the state holders, handles a pending pairing link once
 * the camera is allowed, and shows ConnectionContent in the app theme.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun MainScreen(activity: MainActivity) {
  // Keyed on the activity, so the app object is looked up once per activity instead of on every
  // recomposition.
  val status = remember(activity) { PhoneCamApp.from(activity) }
  val showSettings = remember { mutableStateOf(false) }
  val permissionRequested = remember { mutableStateOf(false) }
  // The flag is set whatever the user answered; it is what later makes permissionScreen show the
  // blocked hint and the settings button.
  val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
    permissionRequested.value = true
    activity.refreshPermissions()
  }
  val micLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
    activity.refreshPermissions()
  }
  val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { ResultHandler(activity, 0).invoke(it) }
  // Each collectAsState subscribes to its flow for as long as MainScreen is composed, and every
  // emission recomposes the readers of that value.
  val uiState = StreamStateHolder.state.collectAsState()
  val granted = activity.cameraPermission.collectAsState()
  val stats = StreamStateHolder.stats.collectAsState()
  val battery = status.batteryTracker.batteryFlow.collectAsState()
  val settings = status.settings.state.collectAsState()
  val paired = status.storage.list.collectAsState()
  val micGranted = activity.audioPermission.collectAsState()
  val discovered = status.discovery.state.collectAsState()
  // Discovery runs from the activity's onStart, so it is already searching here.
  val scanning = remember { mutableStateOf(status.discovery.running) }
  val error = StreamStateHolder.error.collectAsState()
  val link = activity.pendingDeepLink.collectAsState()
  // Keyed on both the link and the permission: a change in either cancels the running block and
  // starts it again, so a link that arrived while the camera was still refused is acted on once
  // granted turns true.
  LaunchedEffect(link.value, granted.value, block = CopyResultCoroutine(activity, link, granted, null) as suspend CoroutineScope.() -> Unit)
  val screen = ConnectionContent(
    permissionLauncher, activity, status, micLauncher, showSettings, scanLauncher, uiState, granted,
    permissionRequested, stats, battery, settings, paired, micGranted, discovered, scanning, error,
  )
  // The surface gives text outside the cards the theme's colour.
  val content: @Composable () -> Unit = {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { screen.invoke(currentComposer, 0) }
  }
  // ThemedContent takes the composable lambda in its plain function form, which receives the
  // composer and a changed-flags int, hence the cast.
  ThemeDefaults.ThemedContent(content as Function2<*, *, *>, currentComposer, 0)
}

/** Starts StreamingService with CONNECT and the target's extras. */
fun connectToHosts(context: Context, target: StreamTarget) {
  // Intent extras carry arrays, not lists, so the hosts become a String array; the mode travels as
  // the enum's name and the token may be null for non-QR targets.
  val intent = Intent(context, StreamingService::class.java)
    .setAction("com.torbevio.app.CONNECT")
    .putExtra("hosts", target.hosts.toTypedArray())
    .putExtra("port", target.port)
    .putExtra("pcId", target.pcId)
    .putExtra("pcName", target.pcName)
    .putExtra("mode", target.pairMode.name)
    .putExtra("token", target.keyBytes)
  // From API 26 on, a service started this way must call startForeground soon after it starts or
  // the system stops it.
  ContextCompat.startForegroundService(context, intent)
}

/**
 * Reads a pairing link, as the PC shows it in its QR code, and connects with PAIR_QR:
 * `torbevio://pair?v=1&id=<pcId>&name=<pcName>&addr=<host>[,<host>...]&port=<port>&token=<token>`,
 * with the parameters URL-encoded and the token in unpadded base64url. A link that does not read
 * shows the QR error in the banner.
 */
fun handlePairingUri(context: Context, link: String) {
  // runCatching turns every failure below into null: a missing parameter hitting !!, a failed
  // require, a non-numeric v or port, or a token that is not valid base64url.
  val info = runCatching {
    val uri = Uri.parse(link)
    require(uri.scheme.equals("torbevio", true) && uri.host == "pair")
    // Hosts are split on commas, trimmed and emptied entries dropped, so "a, ,b" gives [a, b]; a
    // list left empty is refused by the check below.
    val addresses = ArrayList(uri.getQueryParameter("addr")!!.split(',').map { it.trim() }.filter { it.isNotEmpty() })
    // The URL decoder accepts the unpadded form and throws on characters outside the base64url
    // alphabet.
    val token = Base64.getUrlDecoder().decode(uri.getQueryParameter("token")!!)
    // Only an absent port falls back to 47810; a port that is present but not a number throws and
    // the link is refused.
    val port = uri.getQueryParameter("port")?.toInt() ?: 47810
    // takeIf turns a parsed but unacceptable link into null too, for example v=2, a blank id, an
    // empty token or port 70000, so both failure kinds reach the same banner.
    QrPairingInfo(uri.getQueryParameter("v")!!.toInt(), port, uri.getQueryParameter("id")!!, uri.getQueryParameter("name")!!, addresses, token)
      .takeIf { it.version == 1 && it.pcId.isNotBlank() && addresses.isNotEmpty() && token.isNotEmpty() && port in 1..65535 }
  }.getOrNull()
  if (info == null) {
    // The message stays in the banner until something sets the error back to null, as
    // ClickAction's default kind does.
    StreamStateHolder.error.value = Localizer.translate("El código QR no es de PhoneCam Pro o ya no es válido.")
    return
  }
  // QR mode with the decoded token as keyBytes; because StreamTarget compares keys by content, the
  // same link read twice gives equal targets.
  @Suppress("UNCHECKED_CAST")
  connectToHosts(context, StreamTarget(info.addresses as List<String>, info.port, info.pcId, info.pcName, PairMode.QR, info.token))
}

/** A PAIR_SAS attempt: the PC's name and the 6-digit code to compare with the PC's. */
@Composable
fun pairingScreen(name: String, address: String?, code: String, onDismiss: () -> Unit, onPair: () -> Unit) {
  // System back does the same as the cancel button.
  BackHandler(onBack = onDismiss)
  Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding()) {
    header(Localizer.translate("Emparejar con"))
    // weight(1f) takes all the height between the header and the button row, which keeps the
    // buttons at the bottom and the code centred in the space left.
    Column(
      Modifier.fillMaxWidth().weight(1f).padding(24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
      Text(name, style = MaterialTheme.typography.headlineMedium)
      // The address line only appears when the pairing state carries one.
      if (address != null) Text(address, color = MaterialTheme.colorScheme.onSurfaceVariant)
      // The wide letter spacing keeps the six digits apart so they are easier to compare with the
      // PC's screen.
      Text(code, fontSize = 44.sp, fontWeight = FontWeight.Bold, letterSpacing = 6.sp)
      Text(
        Localizer.translate("Comprueba que el PC muestra exactamente el mismo número antes de conectar."),
        textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
    Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
      OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f).height(52.dp)) { Text(Localizer.translate("Cancelar")) }
      Button(onClick = onPair, modifier = Modifier.weight(1f).height(52.dp)) { Text(Localizer.translate("Conectar")) }
    }
  }
}

/**
 * The connection with the PC: its state, the preview, battery and stream figures, the preview,
 * audio, torch, lens and black-screen buttons, and stop. In black-screen mode a tap shows or hides
 * the hint and a double tap leaves.
 */
@Composable
fun streamScreen(
  state: StreamState,
  stats: StreamStats?,
  battery: BatteryState,
  mirror: Boolean,
  audio: Boolean,
  onTorch: () -> Unit,
  onSwitchLens: () -> Unit,
  onStop: () -> Unit,
) {
  val context = LocalContext.current
  // The settings store is remembered per context; the preview and audio buttons below write
  // through it.
  val settings = remember(context) { PhoneCamApp.from(context).settings }
  // Both flags live only in this composition, so leaving the screen resets black mode off and the
  // hint visible.
  val black = remember { mutableStateOf(false) }
  val hint = remember { mutableStateOf(true) }
  val window = (context as? Activity)?.window
  // SideEffect runs after every successful recomposition, passing 0 while black mode is on and -1
  // otherwise.
  SideEffect { WindowBrightness(window, if (black.value) 0f else -1f).invoke() }
  // Passes -1 again when the screen leaves composition or the window changes, so the black-mode
  // value is not left behind on the window.
  DisposableEffect(window) { onDispose { WindowBrightness(window, -1f).invoke() } }
  // Returning early composes nothing else, so the preview and its surface are dropped while the
  // screen is black.
  if (black.value) {
    Box(
      Modifier.fillMaxSize().background(Color.Black).pointerInput(Unit) { RaceScope(black, hint).invoke(this) },
      contentAlignment = Alignment.Center,
    ) {
      if (hint.value) Text(Localizer.translate("Transmitiendo · toca dos veces para salir"), color = Color.Gray)
    }
    return
  }
  // Non-null only for a StatusState whose stream is running; every other state draws the waiting
  // text below.
  val status = (state as? StatusState)?.status
  // A StatusState without a stream yet shows the connected-to-host title, and with one shows the
  // streaming title; IdleState falls to the else branch.
  val title = when (state) {
    is ConnectingState -> Localizer.format("Conectando a {0}…", state.host)
    is ReconnectingState -> Localizer.format("Reconectando con {0}…", state.host)
    is StatusState -> if (status != null) Localizer.translate("Transmitiendo") else Localizer.format("Conectado a {0}", state.host)
    is PairedState -> Localizer.translate("Esperando la confirmación en el PC…")
    else -> "PhoneCam Pro"
  }
  Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().navigationBarsPadding()) {
    header(title)
    Box(
      Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).clip(RoundedCornerShape(18.dp)).background(Color.Black),
      contentAlignment = Alignment.Center,
    ) {
      // Order matters: no stream gives the waiting text, then the preview is drawn only with
      // mirror on and a non-zero preview size, so previewWidth 0 shows the preview-off text even
      // with mirror on.
      when {
        status == null -> Text(
          Localizer.translate("Esperando que el PC inicie el video. Abre una app de videollamada o PhoneCam Pro en el PC."),
          color = Color.LightGray, textAlign = TextAlign.Center, modifier = Modifier.padding(24.dp),
        )
        mirror && status.previewWidth > 0 && status.previewHeight > 0 -> CameraPreview(status)
        else -> Text(Localizer.translate("Vista previa desactivada"), color = Color.LightGray)
      }
    }
    // Any status other than none, light or moderate, including severe, critical or an unrecognised
    // string, gets the hottest label.
    val thermal = when (battery.thermalStatus) {
      "none" -> "Normal"
      "light" -> "Tibio"
      "moderate" -> "Caliente"
      else -> "Muy caliente"
    }
    // listOfNotNull drops the stream and stats parts while they are null, but the battery part is
    // always there; level -1 leaves only the thermal label, while level 80 charging with status
    // none gives "80% ⚡ · " plus the translated Normal label.
    val figures = listOfNotNull(
      status?.let { "${it.width}×${it.height} · ${it.fps} fps · ${it.codec.uppercase()}" },
      stats?.let { Localizer.format("Descartados: {0}", it.dropped) },
      (if (battery.level >= 0) "${battery.level}%" + (if (battery.isCharging) " ⚡" else "") + " · " else "") + Localizer.translate(thermal),
    )
    Text(
      figures.joinToString("  ·  "), modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center,
    )
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
      // The toggle writes the flipped value through SettingsStore.update, which saves and
      // publishes it; the button's selected look changes only when the new mirror value comes back
      // through the parameters.
      iconButton(R.drawable.ic_preview, Localizer.translate("Mostrar vista previa"), { settings.update { it.copy(mirrorEnabled = !it.mirrorEnabled) } }, selected = mirror)
      iconButton(R.drawable.ic_mic, Localizer.translate("Audio"), { settings.update { it.copy(audioEnabled = !it.audioEnabled) } }, selected = audio)
      // With no running stream both torch flags read as false, so the button is disabled and
      // unselected.
      iconButton(R.drawable.ic_torch, Localizer.translate("Linterna"), onTorch, enabled = status?.torchAvailable == true, selected = status?.torch == true)
      iconButton(R.drawable.ic_lens, Localizer.translate("Cambiar lente"), onSwitchLens, enabled = status?.canSwitch == true)
      // Only flips the local flag; the next recomposition takes the black-mode branch above.
      iconButton(R.drawable.ic_black_screen, Localizer.translate("Pantalla negra"), { black.value = true })
    }
    Button(
      onClick = onStop, modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
      colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
    ) { Text(Localizer.translate("Detener")) }
  }
}

/** The engine's preview: a SurfaceView covering the box at the preview's aspect ratio. */
@Composable
fun CameraPreview(status: StreamStatus) {
  // Remembered so the preview surface keeps one callback object across recompositions.
  val callback = remember { SurfaceCallback() }
  val width = status.previewWidth
  val height = status.previewHeight
  // A sensor mounted at 90 or 270 degrees shows the frame turned, so the sides swap on screen.
  val aspect = if (status.sensorOrientation % 180 != 0) height.toFloat() / width else width.toFloat() / height
  BoxWithConstraints(Modifier.fillMaxSize().clipToBounds(), contentAlignment = Alignment.Center) {
    BoxSurfaceContent(aspect, width, height, callback).invoke(this, currentComposer, 0)
  }
}
