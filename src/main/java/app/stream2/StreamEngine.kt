/*
 * Runs the phone side of a camera stream to a PC: it connects and pairs over TCP, then opens the
 * camera, video encoder and optional microphone when the PC asks, and reports config and status
 * back. runConnection tries each candidate host through openConnection, then calls runSession,
 * which publishes a PcSession as controlChannel and waits until it closes; afterwards it either
 * reconnects with backoff or ends. handleMessage accepts messages only from the current
 * controlChannel and sends stream requests to startStream. startStream fits the request to the
 * device, reuses the running pipeline when only bitrate or zoom changed, and otherwise rebuilds it
 * after stopCapture. Most state changes go through the single-thread dispatcher, and
 * connectGeneration keeps an older connect's cleanup from undoing a newer one.
 */
package app.stream2

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import app.camera.CameraCaps
import app.camera.CameraConfig
import app.camera.CameraException
import app.camera.CameraMode
import app.camera.CameraStreamer
import app.camera.ControlState
import app.camera.closeCamera
import app.camera.DeviceCaps
import app.camera.LensPreset
import app.camera.OrientationTracker
import app.camera.enableControls
import app.camera.openSession
import app.camera.Update
import app.compat.getString
import app.compat.getInt
import app.compat.addressListOf
import app.log.Logger
import app.stream.StreamTask
import app.task.ToggleRunnable
import kotlin.jvm.internal.Ref
import app.localization.Localizer
import app.probe.DeviceStatus
import app.util.AppUtils
import com.torbevio.app.service.StreamingService
import media.encoder.AudioStreamer
import media.encoder.EncodeRequest
import media.encoder.EncoderException
import media.encoder.VideoEncoder
import pcam.pairing.BitrateController
import pcam.pairing.ConnectionMode
import pcam.pairing.FrameReader
import pcam.pairing.FrameWriter
import pcam.pairing.MessageTypes
import pcam.pairing.PairingClient
import pcam.pairing.PcSession
import pcam.pairing.ProtocolException
import pcam.pairing.ProtocolJson
import pcam.pairing.RecordAuthException
import pcam.pairing.CloseReason
import pcam.pairing.StreamConfig
import app.ui.parseStreamConfig
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Owns the camera lifecycle and the connection loop. Pipeline state is touched
 * from the engine's single-threaded dispatcher.
 */
class StreamEngine(
        private val appContext: Context,
        @JvmField val deviceStatus: DeviceStatus,
        @JvmField val service: StreamingService
) {

    /**
     * Becomes true only after STREAM_STARTED has been sent, and false in stopCapture and at the
     * start of a full restart.
     */
    @JvmField
    @Volatile var streaming = false
    /**
     * Set only once an AudioStreamer is recording for the current stream; stopCapture stops it and
     * clears this field.
     */
    @JvmField
    var audioCapture: AudioStreamer? = null
    /**
     * The running stream; null means no capture, and SET_CONTROL, SET_BITRATE and sendStatus's
     * detailed status all depend on it being set.
     */
    @JvmField
    var session: RunningState? = null
    /**
     * Cancelled and cleared both by startStream and by stopCapture, so a pending job never
     * outlives a new or stopped stream.
     */
    @JvmField
    var delayedStopJob: Job? = null
    @JvmField
    var statsJob: Job? = null
    @JvmField
    var lastFrameTime = 0L
    /**
     * Reset to 0 each time a full pipeline starts in startStream.
     */
    @JvmField
    var lastFrameCount = 0L
    var lastEncoderRestart = 0L
    var lastStatsTime = 0L

    /**
     * Set together with previewSize in setPreview, and checked together with it by
     * getReusableSurface.
     */
    @Volatile var previewSurface: Surface? = null

    @Volatile var previewSize: Pair<Int, Int>? = null

    /**
     * Cleared at every full pipeline start, before the new encoder exists.
     */
    @JvmField
    @Volatile var firstFrameSent = false
    /**
     * Cleared in runConnection's finally only when that run's generation still matches
     * connectGeneration.
     */
    var connectJob: Job? = null
    @JvmField
    var currentTarget: StreamTarget? = null

    /**
     * Each runConnection call carries the generation it was started with; cleanup runs against the
     * engine state only while the two still match.
     */
    @JvmField
    @Volatile var connectGeneration = 0

    /**
     * Once true, runConnection returns at its next check and openConnection refuses to handshake,
     * throwing a user_rejected ProtocolException. A user_rejected reply from the PC also sets it.
     */
    @JvmField
    @Volatile
    var stopped = false

    /**
     * Holds the socket only between TCP connect and the end of the handshake, so disconnect can
     * close it and unblock a handshake that is waiting.
     */
    @Volatile
    private var handshakeSocket: Socket? = null

    /**
     * disconnect completes it with false; completeHandshake completes it with the user's answer.
     */
    @JvmField
    @Volatile
    var handshakeFuture: CompletableFuture<Boolean>? = null

    /**
     * Compared by identity in handleMessage. When it is null, sendStatus, sendCameraSettings and
     * sendError send nothing.
     */
    @JvmField
    @Volatile
    var controlChannel: PcSession? = null

    /**
     * setSendBuffer resizes this socket's send buffer, and does nothing while it is null.
     */
    @JvmField
    @Volatile
    var sendSocket: Socket? = null

    /**
     * Reported as the local flag in every StatusState that sendStatus posts.
     */
    @JvmField
    var local = false

    /**
     * Replaced only by startStream and cleared by stopCapture. MSG_REQUEST_KEYFRAME and the
     * session's keyframe callback do nothing while it is null.
     */
    @JvmField
    @Volatile
    var encoder: VideoEncoder? = null

    /**
     * displayRotation returns 0 while this is null.
     */
    @JvmField
    @Volatile
    var activeCamera: CameraCaps? = null

    /**
     * These three fields are copied into the header of the codec config record. startStream writes
     * them before it builds the encoder, and revises videoHdr once the encoder reports whether it
     * runs ten-bit.
     */
    @Volatile var videoWidth = 0
    @Volatile var videoHeight = 0
    @Volatile var videoHdr = false

    /**
     * The single thread that backs dispatcher and scope. shutdown stops it last, after the scope
     * has been cancelled.
     */
    private val executor = Executors.newSingleThreadExecutor(ExecutorThreadFactory())
    val dispatcher = executor.asCoroutineDispatcher()
    /**
     * The SupervisorJob keeps one failed child, such as a connect loop, from cancelling the event
     * loop or the other children.
     */
    val scope = CoroutineScope(SupervisorJob() + dispatcher)

    /** Work queued onto the engine dispatcher, run one at a time in order. */
    val events = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    /**
     * sendStatus reports that switching is possible when there is more than one lens preset or
     * more than one camera.
     */
    @JvmField
    @Volatile var cameraCount = 1
    /**
     * Host shown in StatusState and in ReconnectingState.
     */
    @JvmField
    var lastHost = ""

    val orientationTracker = OrientationTracker(appContext)

    /**
     * The camera pipeline. It delivers frames to its own FrameSink bound to this engine, and reads
     * the phone's rotation through the lambda below.
     */
    @JvmField
    val cameraStreamer: CameraStreamer = CameraStreamer(
        appContext,
        FrameSink(this)
    ) {
        // The phone's quarter turns, to turn a focus point from the PC's view into the sensor's.
        orientationTracker.quarterTurns
    }

    /**
     * Set in startStream to 1 for h264, 2 for hevc and 3 for av1. It becomes the first byte of the
     * codec config record.
     */
    @Volatile var codecType = 1

    /**
     * Handed to AudioStreamer. startStream sets it to false on API 33 and above; on older versions
     * it follows the camera's timestampRealtime.
     */
    @JvmField
    @Volatile var bootTimeClock = true

    /**
     * The orientation listener is enabled only when the device can detect orientation. The
     * ADB-over-Wi-Fi checker starts here, and EngineEventLoop is launched on the engine scope.
     */
    init {
        val listener = orientationTracker.orientationListener
        if (listener.canDetectOrientation()) {
            listener.enable()
        }
        deviceStatus.adbWifiChecker.start()
        scope.launch { EngineEventLoop(this@StreamEngine).run() }
    }

    val frameSink = FrameSink(this)

    /**
     * Messages from any channel other than the current controlChannel are dropped, so an old
     * session cannot drive the pipeline. Any exception while handling a message is logged and not
     * rethrown.
     */
    suspend fun handleMessage(channel: PcSession, type: Int, payload: ByteArray) {
        if (channel !== controlChannel) return
        try {
            when (type) {
                MSG_PC_INFO -> {
                    val info = ProtocolJson.parseObject(payload)
                    Log.i(
                        TAG,
                        "PC_INFO " + getString(info, "pcName") + " transport=" + getString(info, "transport")
                                + " gpu=" + getString(info, "gpu")
                    )
                }
                MSG_SET_CONTROL -> {
                    // The JSON is turned into an Update checked against the camera's control
                    // capabilities. The Update is applied, then the resulting control state and a
                    // status are sent back.
                    val current = session ?: return
                    val update = cameraStreamer.controlState.toUpdate(ProtocolJson.parseObject(payload), current.camera.controls)
                    cameraStreamer.applyUpdate(update)
                    sendCameraSettings(current.camera, update.state)
                    sendStatus()
                }
                MSG_ERROR -> {
                    val error = ProtocolJson.parseObject(payload)
                    Log.w(TAG, "PC error " + getString(error, "code") + ": " + getString(error, "message"))
                }
                MSG_START_STREAM -> startStream(parseStreamConfig(ProtocolJson.parseObject(payload)))
                // Capture stops first, then the PC gets STREAM_STOPPED with reason "requested" and
                // a fresh status.
                MSG_STOP_STREAM -> {
                    stopCapture()
                    channel.send(MSG_STREAM_STOPPED, JsonObject(mapOf("reason" to JsonPrimitive("requested"))))
                    sendStatus()
                }
                MSG_REQUEST_KEYFRAME -> encoder?.requestKeyframe()
                // The bitrate is clamped between 250000 and the encoder's maximum. For example,
                // 100000 becomes 250000, and 80 Mbps with a 50 Mbps encoder becomes 50 Mbps. With
                // no encoder caps, only the lower bound applies.
                MSG_SET_BITRATE -> {
                    val bitrate = getInt(ProtocolJson.parseObject(payload), "bitrate") ?: return
                    val current = session ?: return
                    val caps = deviceStatus.fetchCameraInfo()
                    val encoderCaps = caps?.findEncoder(current.config.codec)
                    val clamped = bitrate.coerceIn(250_000, encoderCaps?.maxBitrate ?: bitrate)
                    // The new target goes to the live BitrateController and the session config.
                    // The socket send buffer is then resized to match.
                    channel.bitrateController?.let { BitrateController.applyTarget(it, clamped) }
                    session = RunningState.copy(current, current.config.copy(bitrate = clamped), null, 2)
                    setSendBuffer(clamped)
                    sendStatus()
                }
                else -> Log.d(TAG, "ignoring " + MessageTypes.typeName(type))
            }
        } catch (error: Exception) {
            Log.e(TAG, "handling " + MessageTypes.typeName(type), error)
        }
    }

    /** Connect loop: tries every candidate host, then keeps the session alive with backoff reconnects. */
    suspend fun runConnection(target: StreamTarget, generation: Int) {
        // These start from the target. After a successful connect, pcId and hostHint take the
        // handshake's values and mode becomes AUTO, so reconnects use the stored pairing.
        var mode = target.pairMode
        var pcId = target.pcId
        var hostHint: String? = null
        var reconnecting = false
        var attempt = 0
        // Discovery pauses while connected, and resumes only if it was running before.
        val discoveryPaused = deviceStatus.discovery.startCount > 0
        if (discoveryPaused) deviceStatus.discovery.stop()
        deviceStatus.adbWifiChecker.connecting = true
        try {
            while (true) {
                // Checked at the top of every round, so both cancellation and stop end the loop.
                if (!coroutineContext.isActive || stopped) return
                // The first round uses the target's own hosts; reconnects ask resolveHosts for
                // fresh candidates.
                val hosts = if (!reconnecting) target.hosts else resolveHosts(pcId, hostHint)
                if (!reconnecting) {
                    // The name shown falls back from a non-blank PC name to the first target host,
                    // then to an empty string.
                    val name = target.pcName?.takeUnless { it.isBlank() } ?: target.hosts.firstOrNull() ?: ""
                    val first = hosts.firstOrNull() ?: ""
                    val local = first == "127.0.0.1" || first == "localhost" || first == "::1"
                    postState(ConnectingState(local, name))
                }
                var lastError: IOException? = null
                var failure: String? = null
                var params: ConnectionParams? = null
                // The inner loop retries the same host only when the connection mode changes.
                // Every other outcome moves to the next host or ends the scan.
                hosts@ for (host in hosts) {
                    var connectionMode = resolveMode(mode, pcId)
                    while (!stopped) {
                        try {
                            params = openConnection(host, target.port, connectionMode, pcId, target.keyBytes)
                            break@hosts
                        } catch (error: ProtocolException) {
                            Log.w(TAG, "handshake with $host failed: ${error.code} ${error.message}")
                            when (error.code) {
                                "closed", "timeout", "pc_mismatch" -> {
                                    lastError = error
                                    continue@hosts
                                }
                                "user_rejected" -> {
                                    stopped = true
                                    break@hosts
                                }
                                "not_paired", "local_not_paired" -> {
                                    if (error.code == "not_paired" && pcId != null) {
                                        deviceStatus.storage.removePairing(pcId)
                                    }
                                    // A stale pairing on an automatic first attempt falls back to a fresh pairing.
                                    if (!reconnecting && connectionMode == ConnectionMode.RECONNECT && mode == PairMode.AUTO) {
                                        connectionMode = ConnectionMode.PAIR_SAS
                                        continue
                                    }
                                    failure = AppUtils.handshakeMessage(error)
                                    break@hosts
                                }
                                else -> {
                                    // The failure message is skipped when the engine was stopped
                                    // meanwhile; in that case the loop just returns.
                                    if (!stopped) failure = AppUtils.handshakeMessage(error)
                                    break@hosts
                                }
                            }
                        } catch (error: IOException) {
                            lastError = error
                            Log.i(TAG, "connect $host failed: $error")
                            continue@hosts
                        }
                    }
                    // Reached only when stopped ends the inner loop without a connection; it ends
                    // the whole scan.
                    break@hosts
                }

                if (stopped) return
                val failureMessage = failure
                if (failureMessage != null) {
                    StreamStateHolder.error.value = failureMessage
                    return
                }
                val connection = params
                if (connection == null) {
                    // With no connection on the first attempt, an error is shown and the loop
                    // tries again, still connecting. Reconnects back off 500, 1000, 2000, then 3000 ms
                    // for every later try.
                    if (!reconnecting) {
                        val first = target.hosts.first()
                        val local = first == "127.0.0.1" || first == "localhost" || first == "::1"
                        StreamStateHolder.error.value = AppUtils.connectionMessage(lastError, local)
                    }
                    // The index is capped at 3, so the wait stops growing after four tries.
                    // attempt is raised before ReconnectingState is posted, so the first one shows
                    // 1.
                    val backoff = BACKOFF_MS[min(attempt, 3)]
                    attempt++
                    if (reconnecting) postState(ReconnectingState(lastHost, attempt))
                    delay(backoff)
                    continue
                }

                // The handshake's PC id and the host that worked are reused if this session later
                // drops.
                pcId = connection.handshake.pcId
                hostHint = connection.host
                mode = PairMode.AUTO
                reconnecting = false
                // A connect that got through after failed tries no longer shows their error.
                StreamStateHolder.error.value = null
                // Suspends until the session's channel closes, and returns why it closed. attempt
                // resets afterwards, so backoff starts again at 500 ms.
                val end = runSession(connection)
                attempt = 0
                if (stopped) return
                // A BYE from the PC ends the loop with a message instead of reconnecting.
                if (end.peerBye != null) {
                    StreamStateHolder.error.value = Localizer.translate("El PC cerr\u00f3 la conexi\u00f3n.")
                    return
                }
                val cause = end.error
                // An authentication failure on the record layer also ends the loop, since
                // reconnecting with the same keys would not help.
                if (cause is RecordAuthException) {
                    StreamStateHolder.error.value = AppUtils.connectionMessage(cause, false)
                    return
                }
                // Any other loss of connection waits 500 ms and then reconnects through
                // resolveHosts.
                Log.i(TAG, "connection lost ($cause); reconnecting")
                postState(ReconnectingState(lastHost, attempt))
                delay(BACKOFF_MS[0])
                reconnecting = true
            }
        } finally {
            // Discovery restarts only if this run paused it, and the checker is told that
            // connecting has ended.
            if (discoveryPaused) deviceStatus.discovery.start()
            deviceStatus.adbWifiChecker.connecting = false
            // Only the current generation clears connectJob, so a newer connect started meanwhile
            // keeps its job. NonCancellable lets this run even when cancelled.
            // The outer NonCancellable keeps a cancelled job from ending the finally after the first block.
            withContext(NonCancellable) {
            withContext(NonCancellable + dispatcher) {
                if (generation == connectGeneration) connectJob = null
            }
            // The end of the connection: stop capture, post Idle and stop the service, unless a
            // newer connect took over.
                withContext(NonCancellable + dispatcher, StopSessionAction(generation, this@StreamEngine, null) as suspend CoroutineScope.() -> Unit)
            }
        }
    }

    /**
     * The steps run in order. A pending pairing prompt is answered false, the control channel is
     * closed on the IO dispatcher, and a socket still in its handshake is closed to unblock it.
     * The connect job is cancelled last.
     */
    suspend fun disconnect(reason: String) {
        handshakeFuture?.complete(false)
        val channel = controlChannel
        if (channel != null) {
            withContext(Dispatchers.IO) { channel.close(reason) }
        }
        handshakeSocket?.let {
            try {
                it.close()
            } catch (t: Throwable) {
            }
        }
        connectJob?.cancel()
    }

    /** Answers the pending pairing confirmation. */
    fun completeHandshake(ok: Boolean) {
        // Does nothing unless a confirmation is pending. Accepting while in PairedState marks that
        // state as confirmed before the future completes.
        val future = handshakeFuture ?: return
        val state = StreamStateHolder.state.value
        if (ok && state is PairedState) {
            postState(state.copy(confirmed = true))
        }
        future.complete(ok)
    }

    /** Rotation of the encoded buffer, in quarter turns, relative to the current display angle. */
    fun displayRotation(): Int {
        val camera = activeCamera ?: return 0
        val sensor = camera.sensorOrientation
        val front = camera.facing == "front"
        val display = orientationTracker.displayAngle
        return ((if (front) sensor + display else sensor - display + 360) % 360 / 90) and 3
    }

    /**
     * The connect times out after 3000 ms. Any failure closes the socket before rethrowing, and
     * handshakeSocket is cleared on every exit path.
     */
    private fun openConnection(
            host: String,
            port: Int,
            mode: ConnectionMode,
            pcId: String?,
            keyBytes: ByteArray?
    ): ConnectionParams {
        val local = host == "127.0.0.1" || host == "localhost" || host == "::1"
        val bitrate = session?.config?.bitrate ?: 20_000_000
        val socket = Socket()
        try {
            socket.tcpNoDelay = true
            // The send buffer holds 1/20 of a second of stream data, with a floor of 131072 bytes.
            // The 20 Mbps default gives 125000, so the floor applies; 40 Mbps gives 250000.
            socket.sendBufferSize = max(131_072, (bitrate / 8L / 20L).toInt())
            socket.keepAlive = true
            socket.connect(InetSocketAddress(host, port), 3000)
            socket.tcpNoDelay = true
        } catch (error: Exception) {
            try {
                socket.close()
            } catch (ignored: Exception) {
            }
            throw error
        }
        this.handshakeSocket = socket

        try {
            // The stopped flag is checked again after the TCP connect, so a stop during connect
            // ends the attempt as a user rejection.
            if (stopped) throw ProtocolException("user_rejected", "cancelled", null)

            val reader = FrameReader(socket.getInputStream())
            val writer = FrameWriter(socket.getOutputStream())
            val prompt = SyncRequest(this, host)
            val handshake = PairingClient(
                socket,
                reader,
                writer,
                deviceStatus.getDeviceInfo(),
                deviceStatus.storage,
                Logger.android("PairingClient")
            ).connect(mode, pcId, keyBytes, prompt)

            if (!local) deviceStatus.storage.savePairing(handshake.pcId, host)

            return ConnectionParams(socket, reader, writer, handshake, host, local)
        } catch (error: Exception) {
            runCatching { socket.close() }
            throw error
        } finally {
            this.handshakeSocket = null
        }
    }

    /** The preview Surface, only when preview is enabled and its size matches exactly. */
    fun getReusableSurface(width: Int, height: Int): Surface? {
        // Returns null when mirroring is off, no preview is set, the size differs, or the Surface
        // is no longer valid.
        if (!deviceStatus.settings.state.value.mirrorEnabled) return null
        val size = previewSize ?: return null
        val surface = previewSurface
        return if (surface != null && size.first == width && size.second == height && surface.isValid) surface else null
    }

    /** Turns the torch on or off (ModeUpdateAction 1), on the engine queue. */
    fun toggleTorch() = emitEvent(ModeUpdateAction(1, this, null) as suspend () -> Unit)

    /** Moves to the next lens, or to the next camera (CameraCycler), on the engine queue. */
    fun switchLens() = emitEvent { CameraCycler(this).run() }

    /**
     * The channel is unlimited, so trySend fails only once the channel is closed; its result is
     * ignored.
     */
    fun emitEvent(event: suspend () -> Unit) {
        events.trySend(event)
    }

    /**
     * Posts nothing without a control channel. With no running session it posts a StatusState
     * whose status is null.
     */
    fun sendStatus() {
        if (controlChannel == null) return
        val current = session
        var status: StreamStatus? = null
        if (current != null) {
            val controls = cameraStreamer.controlState
            val lenses = current.camera.presets as List<LensPreset>
            // The label is that of the preset whose zoom is nearest the current zoom. For presets
            // 0.5, 1 and 3 at zoom 2.2, the 3 preset wins: 0.8 away, against 1.2 for the 1 preset.
            val label = lenses.minByOrNull { abs(it.zoomRatio - controls.zoomRatio) }?.label
            val config = current.config
            val camera = current.camera
            status = StreamStatus(
                config.width,
                config.height,
                config.fps,
                config.codec,
                config.bitrate,
                config.highSpeed,
                config.audio,
                config.hdr,
                camera.name,
                camera.facing == "front",
                camera.sensorOrientation,
                camera.controls.torch,
                controls.torch,
                label,
                lenses.size > 1 || cameraCount > 1,
                current.previewWidth,
                current.previewHeight
            )
        }
        postState(StatusState(lastHost, local, status))
    }

    /** Candidate hosts for a known PC: local tunnel, the last host, discovered and stored addresses. */
    private fun resolveHosts(pcId: String?, hostHint: String?): List<String> {
        val hosts = ArrayList<String>()
        if (deviceStatus.adbWifiChecker.enabledState.value) hosts.add("127.0.0.1")
        if (hostHint != null) hosts.add(hostHint)
        if (pcId != null) {
            val discovery = deviceStatus.discovery
            // Beacons and services are read while holding the discovery object's lock, so the two
            // maps are read together.
            val discovered = synchronized(discovery) {
                val announced = discovery.discoveredBeacons[pcId]?.host
                val primary = if (announced != null) addressListOf(announced) else emptyList()
                val services = discovery.discoveredServices.values
                    .filter { it.pcId == pcId }
                    .map { it.host }
                (primary + services).distinct()
            }
            hosts.addAll(discovered)
            deviceStatus.storage.getPairing(pcId)?.lastAddresses?.let { hosts.addAll(it) }
        }
        return hosts.distinct()
    }

    /**
     * Blocks the caller while capture and the camera close. Then the camera scope and thread end,
     * listeners stop, and the engine scope and executor are shut down last.
     */
    fun shutdown() {
        runBlocking { StopCaptureJob(this@StreamEngine).run() }
        runBlocking { cameraStreamer.closeCamera() }
        cameraStreamer.scope.cancel()
        cameraStreamer.cameraThread.quitSafely()
        orientationTracker.orientationListener.disable()
        deviceStatus.adbWifiChecker.stop()
        scope.cancel()
        executor.shutdown()
    }

    /**
     * AUTO reconnects when a pairing exists for the given PC, or for any PC when none is named;
     * otherwise it pairs with SAS. SAS and QR map straight to their pairing modes.
     */
    private fun resolveMode(mode: PairMode, pcId: String?): ConnectionMode {
        return when (mode) {
            PairMode.AUTO -> if (pcId != null) {
                if (deviceStatus.storage.getPairing(pcId) != null) ConnectionMode.RECONNECT else ConnectionMode.PAIR_SAS
            } else {
                val store = deviceStatus.storage
                val pairings = synchronized(store) { store.pairings.values.toList() }
                if (pairings.isNotEmpty()) ConnectionMode.RECONNECT else ConnectionMode.PAIR_SAS
            }
            PairMode.SAS -> ConnectionMode.PAIR_SAS
            PairMode.QR -> ConnectionMode.PAIR_QR
        }
    }

    /**
     * The session's close callback completes the closed deferred. Its other callback asks the
     * current encoder for a keyframe.
     */
    private suspend fun runSession(params: ConnectionParams): CloseReason {
        val closed = CompletableDeferred<CloseReason>()
        val channel = PcSession(
            params.socket,
            params.reader,
            params.writer,
            params.handshake,
            ::clockUs,
            params.local,
            { end: CloseReason -> closed.complete(end) },
            { encoder?.requestKeyframe() }
        )
        // With no camera info, an empty DeviceCaps is reported.
        val caps = deviceStatus.fetchCameraInfo() ?: DeviceCaps(ArrayList<Any>(), ArrayList<Any>())
        channel.engine = this
        // The channel is published before its reader starts, so handleMessage's identity check
        // accepts its messages; DEVICE_INFO and the first STATUS follow, then the stats watchdog.
        withContext(dispatcher, CameraCapabilitiesReporter(this, channel, params, caps, null) as suspend CoroutineScope.() -> Unit)
        val local = params.local
        service.mainHandler.post(ToggleRunnable(0, service, local))
        var end: CloseReason? = null
        try {
            end = closed.await()
        } finally {
            // end is null only when the await was cancelled; the channel is then closed here
            // before the exception continues upward, so the final non-null assertion is not
            // reached.
            if (end == null) channel.close(null)
            // Cleanup happens only if no newer session has replaced this channel; without a BYE
            // capture keeps running for 20 s so that a reconnect can reuse it.
            val pending = Ref.ObjectRef<CloseReason?>()
            pending.element = end
            withContext(NonCancellable + dispatcher, ClearPendingJob(this, channel, pending, null) as suspend CoroutineScope.() -> Unit)
        }
        return end!!
    }

    /**
     * Monotonic microseconds from nanoTime, given to PcSession as its clock.
     */
    fun clockUs(): Long = System.nanoTime() / 1000

    /**
     * Only fields the camera supports are sent. Zoom and focus distance are rounded to two
     * decimals, for example 1.2345 becomes 123.45, then 123, then 1.23.
     */
    fun sendCameraSettings(camera: CameraCaps, state: ControlState) {
        val controlChannel = controlChannel ?: return
        val caps = camera.controls
        val measured = cameraStreamer.measured
        val json = buildJsonObject {
            if (caps.zoom != null) {
                put("zoomRatio", (state.zoomRatio * 100).roundToInt() / 100.0)
            }
            if (caps.torch) put("torch", state.torch)
            val afModes = caps.afModes
            if (!afModes.isEmpty()) put("afMode", state.afMode)
            if (afModes.contains("manual")) {
                // Outside manual focus, report where the lens actually is.
                var focusDistance = state.focusDistance
                if (state.afMode != "manual" && measured != null) {
                    measured.focusDistance?.let { focusDistance = it.toDouble() }
                }
                put("focusDistance", (focusDistance * 100).roundToInt() / 100.0)
            }
            if (caps.focusPoint) {
                state.focusPoint?.let {
                    put("focusPoint", JsonObject(mapOf("x" to JsonPrimitive(it.first as Number), "y" to JsonPrimitive(it.second as Number))))
                }
            }
            if (caps.evRange != null) put("exposureCompensation", state.exposureCompensation)
            if (caps.isoRange != null) {
                val aeMode = state.aeMode
                put("aeMode", aeMode)
                // In manual AE the requested ISO and exposure time are reported; otherwise the
                // measured values are, and each is left out when unknown.
                val iso: Number? = if (aeMode == "manual") state.iso else measured?.iso
                if (iso != null) put("iso", iso.toInt())
                val exposureTimeNs: Number? = if (aeMode == "manual") state.exposureTimeNs else measured?.exposureTimeNs
                if (exposureTimeNs != null) put("exposureTimeNs", exposureTimeNs.toLong())
            }
            if (!caps.awbModes.isEmpty()) put("awbMode", state.awbMode)
            if (caps.manualWb) put("whiteBalanceKelvin", state.whiteBalanceKelvin)
            if (caps.aeLock) put("aeLock", state.aeLock)
            if (caps.awbLock) put("awbLock", state.awbLock)
            if (caps.ois) put("ois", state.ois)
        }
        controlChannel.send(MSG_CONTROL_STATE, json)
    }

    /**
     * Does nothing without a control channel.
     */
    fun sendError(code: String, message: String) {
        controlChannel?.send(
            MSG_ERROR,
            JsonObject(mapOf("code" to JsonPrimitive(code), "message" to JsonPrimitive(message)))
        )
    }

    /** Codec config record: codec, width, height, hdr flag, then the length-prefixed CSD. */
    fun sendCodecConfig(controlChannel: PcSession, csd: ByteArray) {
        val codecType = codecType
        val videoWidth = videoWidth
        val videoHeight = videoHeight
        val hdr = if (videoHdr) 1 else 0
        val buffer = ByteBuffer.allocate(csd.size + 10).order(ByteOrder.BIG_ENDIAN)
        buffer.put(codecType.toByte())
        buffer.putShort(videoWidth.toShort())
        buffer.putShort(videoHeight.toShort())
        buffer.put(hdr.toByte())
        buffer.putInt(csd.size)
        buffer.put(csd)
        val bytes = buffer.array()
        controlChannel.sender.enqueuePacket(MSG_VIDEO_CONFIG, bytes)
    }

    fun setPreview(surface: Surface?, width: Int, height: Int) {
        // Clearing the preview takes effect at once. A new Surface is attached through the engine
        // queue instead.
        previewSurface = surface
        previewSize = if (surface != null) Pair(width, height) else null
        if (surface == null) {
            cameraStreamer.setPreviewSurface(null)
        } else {
            emitEvent { SurfaceUpdater(this).run() }
        }
    }

    /**
     * The shared state is updated right away; the service is told on its main handler.
     */
    fun postState(streamState: StreamState) {
        StreamStateHolder.state.value = streamState
        service.mainHandler.post(StreamTask(service, 4, streamState))
    }

    /**
     * Does nothing without a control channel. Every failure is reported to the PC with sendError
     * rather than thrown, except an unknown codec.
     */
    suspend fun startStream(requested: StreamConfig) {
        val channel = controlChannel ?: return
        val caps = deviceStatus.fetchCameraInfo() ?: DeviceCaps(ArrayList<Any>(), ArrayList<Any>())
        val cameras = caps.cameras as List<CameraCaps>

        // Fit the request to what the chosen camera and encoder can actually do.
        val resolved: Pair<StreamConfig, CameraCaps>? = run resolve@{
            // The requested camera is used if it exists, then the first back camera, then any
            // camera. Without any camera the request is unsupported.
            val camera = cameras.firstOrNull { it.id == requested.cameraId }
                ?: cameras.firstOrNull { it.facing == "back" }
                ?: cameras.firstOrNull()
                ?: return@resolve null
            val sizes = camera.modes as List<CameraMode>
            if (sizes.isEmpty()) return@resolve null
            val width = requested.width
            val height = requested.height
            val area = width.toLong() * height
            val aspect = width.toDouble() / max(height, 1)
            // An exact size wins. Otherwise a mode within 0.02 of the aspect ratio is preferred,
            // then the closest pixel count. For 1280x720 with modes 1920x1080 and 640x480,
            // 1920x1080 scores 1152000, while 640x480 carries the 1E13 penalty.
            val size = sizes.firstOrNull { it.width == width && it.height == height }
                ?: sizes.minBy {
                    (if (abs(it.width.toDouble() / it.height - aspect) < 0.02) 0.0 else 1E13) +
                            abs(it.width.toLong() * it.height - area)
                }

            var fps = requested.fps
            var highSpeed = requested.highSpeed && size.highSpeedFps.contains(fps)
            // An unsupported rate falls to the highest listed rate at or below it, else the
            // lowest. With rates 24 and 30, 60 becomes 30 and 15 becomes 24.
            if (!highSpeed && !size.fps.contains(fps)) {
                val target = fps
                fps = (size.fps as List<Int>).filter { it <= target }.maxOrNull() ?: (size.fps as List<Int>).min()
            }

            var codec = requested.codec
            // An unsupported codec falls back to h264 if the mode offers it, otherwise to the
            // mode's first codec.
            if (!size.codecs.contains(codec)) {
                codec = if (size.codecs.contains("h264")) "h264" else size.codecs.first() as String
            }

            // High speed stays on only if the encoder reports this size and rate as supported. A
            // missing encoder or an IllegalArgumentException turns it off.
            if (highSpeed) {
                val highSpeedEncoder = caps.findEncoder(codec)
                if (highSpeedEncoder != null) {
                    var supported = false
                    try {
                        val videoCapabilities = highSpeedEncoder.info
                            .getCapabilitiesForType(highSpeedEncoder.mime)
                            .videoCapabilities
                        supported = videoCapabilities.areSizeAndRateSupported(size.width, size.height, fps.toDouble())
                    } catch (ignored: IllegalArgumentException) {
                    }
                    if (!supported) highSpeed = false
                } else {
                    highSpeed = false
                }
            }
            // Once high speed is dropped, a rate missing from the normal list becomes the mode's
            // highest normal rate.
            if (!highSpeed && !size.fps.contains(fps)) {
                fps = (size.fps as List<Int>).max()
            }

            val encoderCaps = caps.findEncoder(codec) ?: return@resolve null
            val controls = camera.controls
            // EIS is granted when supported and not high speed; otherwise it falls back to OIS if
            // present, else off. OIS is granted only if the camera has it.
            val stabilization = if (requested.stabilization == "eis") {
                if (controls.eis && !highSpeed) "eis" else if (!controls.ois) "off" else "ois"
            } else if (requested.stabilization != "ois" || !controls.ois) {
                "off"
            } else {
                "ois"
            }
            val zoomRange = controls.zoom
            val zoom = if (zoomRange != null) {
                requested.zoom.coerceIn((zoomRange.lower as Number).toDouble(), (zoomRange.upper as Number).toDouble())
            } else {
                1.0
            }
            val bitrate = requested.bitrate.coerceIn(250_000, encoderCaps.maxBitrate)
            val rateMode = if (requested.rateMode == "vbr") "vbr" else "cbr"
            // A non-positive keyframe interval becomes 2.0 seconds. Audio and HDR are both dropped
            // in high-speed mode, and HDR also needs HEVC and HDR10 support.
            val iFrameInterval = requested.iFrameInterval.takeIf { it > 0.0 } ?: 2.0
            val audio = requested.audio && deviceStatus.hasMicrophone() && !highSpeed
            val hdr = requested.hdr && controls.hdr10 && codec == "hevc" && !highSpeed
            requested.copy(
                cameraId = camera.id,
                zoom = zoom,
                width = size.width,
                height = size.height,
                fps = fps,
                codec = codec,
                bitrate = bitrate,
                rateMode = rateMode,
                iFrameInterval = iFrameInterval,
                audio = audio,
                highSpeed = highSpeed,
                stabilization = stabilization,
                hdr = hdr
            ) to camera
        }

        if (resolved == null) {
            sendError(
                "unsupported_mode",
                "No hay una c\u00e1mara/codificador compatible con la configuraci\u00f3n solicitada"
            )
            return
        }
        val (config, camera) = resolved

        // A new start cancels any pending delayed stop before it decides to reuse or rebuild.
        delayedStopJob?.cancel()
        delayedStopJob = null

        val current = session
        val runningEncoder = encoder
        if (current != null && runningEncoder != null) {
            val previous = current.negotiated
            // The comparison is against the resolved request of the running stream, not its
            // effective config, so the encoder's own adjustments do not force a rebuild.
            if (previous.cameraId == config.cameraId && previous.width == config.width && previous.height == config.height
                && previous.fps == config.fps && previous.codec == config.codec && previous.highSpeed == config.highSpeed
                && previous.hdr == config.hdr && previous.stabilization == config.stabilization
                && previous.audio == config.audio && previous.iFrameInterval == config.iFrameInterval
                && previous.rateMode == config.rateMode
            ) {
                // Only bitrate or zoom changed: keep the running camera and encoder.
                val effective = current.config
                // Rate mode, audio and HDR keep what the running encoder and microphone actually
                // achieved.
                val updated = config.copy(rateMode = effective.rateMode, audio = effective.audio, hdr = effective.hdr)
                // The sender and a new BitrateController restart at the new bitrate, and the
                // existing CSD is resent before a keyframe is requested.
                channel.sender.reset()
                val controller = BitrateController(updated.bitrate, updated.adaptive, EngineCallback(this, 0))
                channel.bitrateController = controller
                channel.sender.bitrateController = controller
                setSendBuffer(updated.bitrate)
                session = RunningState.copy(current, updated, config, 0)
                channel.send(MSG_STREAM_STARTED, updated.toJson())
                streaming = true
                runningEncoder.csd?.let { sendCodecConfig(channel, it) }
                if (updated.zoom != cameraStreamer.controlState.zoomRatio) {
                    // Only the zoom ratio is taken from the new config; the other control values
                    // are kept from the current state.
                    val state = ControlState.`copy$default`(cameraStreamer.controlState, updated.zoom, false, null, 0.0, null, 0, null, null, null, null, 0, false, false, false, 16382)
                    cameraStreamer.applyUpdate(Update(state, false))
                }
                runningEncoder.requestKeyframe()
                sendCameraSettings(camera, cameraStreamer.controlState)
                sendStatus()
                return
            }
        }

        // Every other change tears down the running pipeline before the permission and encoder
        // checks. A failed check therefore leaves nothing running.
        stopCapture()
        if (!deviceStatus.isPermissionGranted("android.permission.CAMERA")) {
            sendError("permission", "PhoneCam Pro no tiene permiso de c\u00e1mara en el tel\u00e9fono")
            return
        }
        val encoderCaps = caps.findEncoder(config.codec)
        if (encoderCaps == null) {
            sendError("encoder_failed", "No hay codificador " + config.codec)
            return
        }
        // On API 33 and above, bootTimeClock is always off.
        bootTimeClock = if (Build.VERSION.SDK_INT >= 33) false else camera.timestampRealtime
        firstFrameSent = false
        streaming = false
        // The codec was resolved from the mode's codec list, so any other name throws here, and
        // handleMessage logs it.
        codecType = when (config.codec) {
            "h264" -> 1
            "hevc" -> 2
            "av1" -> 3
            else -> throw IllegalArgumentException("unknown codec " + config.codec)
        }
        videoWidth = config.width
        videoHeight = config.height
        videoHdr = config.hdr

        val newEncoder = VideoEncoder(encoderCaps, frameSink)
        try {
            newEncoder.configure(
                EncodeRequest(
                    config.width,
                    config.height,
                    config.fps,
                    config.bitrate,
                    config.rateMode,
                    config.iFrameInterval,
                    config.hdr
                )
            )
        } catch (error: EncoderException) {
            Log.e(TAG, "encoder start failed", error)
            newEncoder.releaseCodec()
            sendError("encoder_failed", error.message ?: "El codificador no pudo iniciar")
            return
        }
        val effective = newEncoder.effective
        // The active config takes the bitrate and rate mode the encoder actually applied. HDR
        // holds only if the encoder runs ten-bit.
        var active = config.copy(
            bitrate = effective.bitrate,
            rateMode = effective.bitrateMode,
            hdr = config.hdr && effective.tenBit
        )
        videoHdr = active.hdr
        activeCamera = camera
        encoder = newEncoder

        val width = active.width
        val height = active.height
        // High speed captures at the stream size. Otherwise a stream size above 1920x1080 is
        // captured at the largest same-aspect output within 1920x1080, for example 3840x2160
        // becomes 1920x1080 if listed, and the stream size is the fallback.
        val captureSize: Size = if (active.highSpeed) {
            Size(width, height)
        } else {
            val map = camera.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            if (map == null) {
                Size(width, height)
            } else {
                val outputSizes = map.getOutputSizes(SurfaceHolder::class.java)?.asList() ?: emptyList()
                if (width <= 1920 && height <= 1080 && outputSizes.isNotEmpty()
                    && outputSizes.any { it.width == width && it.height == height }
                ) {
                    Size(width, height)
                } else {
                    val aspect = width.toDouble() / height
                    outputSizes
                        .filter {
                            it.width <= 1920 && it.height <= 1080 &&
                                    abs(it.width.toDouble() / it.height - aspect) < 0.01
                        }
                        .maxByOrNull { it.width * it.height }
                        ?: Size(width, height)
                }
            }
        }

        // OIS is turned on only when both requested and supported. AF starts in the camera's first
        // listed mode, or continuous when none is listed.
        val oisOn = active.stabilization == "ois" && camera.controls.ois
        val afMode = camera.controls.afModes.firstOrNull() as String? ?: "continuous"
        val controls = ControlState(active.zoom, afMode, oisOn, 0)
        try {
            // A preview output is added only when mirroring is on and not in high speed. A
            // matching live Surface is reused for it.
            val preview = if (deviceStatus.settings.state.value.mirrorEnabled && !active.highSpeed) captureSize else null
            val request = CameraConfig(
                camera,
                active.width,
                active.height,
                active.fps,
                active.highSpeed,
                active.stabilization == "eis",
                active.hdr,
                preview
            )
            val inputSurface = newEncoder.inputSurface
            val surface = getReusableSurface(captureSize.width, captureSize.height)
            cameraStreamer.openSession(request, inputSurface, controls, surface)
        } catch (error: Exception) {
            // Cancellation is rethrown. Any other failure releases the new encoder, reports the
            // CameraException code or camera_busy, and leaves no session set.
            if (error is CancellationException) throw error
            val reason = (error as? CameraException)?.code ?: "camera_busy"
            Log.e(TAG, "camera start failed: " + reason + " " + error.message)
            encoder = null
            activeCamera = null
            newEncoder.releaseCodec()
            sendError(reason, error.message ?: "No se pudo iniciar la c\u00e1mara")
            StreamStateHolder.error.value = error.message
            sendStatus()
            return
        }

        if (active.audio) {
            // Each audio packet is an 8-byte big-endian timestamp in microseconds followed by the
            // PCM bytes. Packets are dropped while there is no control channel.
            val audio = AudioStreamer(appContext, bootTimeClock) { data, length, ptsUs -> controlChannel?.sendAudio(ByteBuffer.allocate(8 + length).putLong(ptsUs).put(data, 0, length).array()) }
            if (!audio.running) {
                var started = false
                run start@{
                    if (ContextCompat.checkSelfPermission(appContext, "android.permission.RECORD_AUDIO")
                        != PackageManager.PERMISSION_GRANTED
                    ) return@start
                    // The 3840-byte floor is 40 ms of 48 kHz mono 16-bit audio (48000 × 2 × 0.04).
                    val minBufferSize = AudioRecord.getMinBufferSize(
                        48000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT
                    )
                    if (minBufferSize <= 0) return@start
                    val record = try {
                        AudioRecord(
                            MediaRecorder.AudioSource.CAMCORDER,
                            48000,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            max(minBufferSize, 3840)
                        )
                    } catch (error: SecurityException) {
                        Log.w("AudioStreamer", "RECORD_AUDIO revoked", error)
                        return@start
                    } catch (error: IllegalArgumentException) {
                        Log.w("AudioStreamer", "AudioRecord rejected parameters", error)
                        return@start
                    }
                    // A recorder that fails to initialise or to start is released, and audio is
                    // then marked off for this stream.
                    if (record.state != AudioRecord.STATE_INITIALIZED) {
                        record.release()
                        return@start
                    }
                    try {
                        record.startRecording()
                    } catch (error: IllegalStateException) {
                        record.release()
                        return@start
                    }
                    // On success the streamer owns the recorder, follows input-device changes on
                    // the main looper, and reads on its own thread.
                    audio.audioRecord = record
                    audio.selectInputDevice()
                    audio.audioManager.registerAudioDeviceCallback(audio.deviceCallback, Handler(Looper.getMainLooper()))
                    audio.running = true
                    val thread = Thread(StreamTask(audio, 2, record), "pcam-audio")
                    thread.start()
                    audio.thread = thread
                    audioCapture = audio
                    started = true
                }
                // The config sent to the PC then says audio is off, so the PC does not wait for
                // audio.
                if (!started) active = active.copy(audio = false)
            } else {
                audioCapture = audio
            }
        }

        // Before the encoder's CSD follows STREAM_STARTED, the session stores the active config
        // and the resolved request (used by the reuse check), plus the capture size as preview
        // size.
        channel.sender.reset()
        val controller = BitrateController(active.bitrate, active.adaptive, EngineCallback(this, 1))
        channel.bitrateController = controller
        channel.sender.bitrateController = controller
        setSendBuffer(active.bitrate)
        session = RunningState(active, config, camera, captureSize.width, captureSize.height)
        lastFrameCount = 0L
        channel.send(MSG_STREAM_STARTED, active.toJson())
        streaming = true
        newEncoder.csd?.let { sendCodecConfig(channel, it) }

        // If repeating requests fail to start, the PC gets an error and STREAM_STOPPED, and
        // capture is torn down, as long as a session still exists.
        try {
            cameraStreamer.enableControls()
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            Log.e(TAG, "startRepeating failed", error)
            if (session != null) {
                sendError("camera_busy", "La c\u00e1mara dej\u00f3 de responder")
                controlChannel?.send(
                    MSG_STREAM_STOPPED,
                    JsonObject(mapOf("reason" to JsonPrimitive("camera_busy")))
                )
                stopCapture()
                StreamStateHolder.error.value = "La c\u00e1mara dej\u00f3 de responder"
                sendStatus()
            }
            return
        }
        sendCameraSettings(camera, cameraStreamer.controlState)
        sendStatus()
    }

    /**
     * Audio stops first, and its thread gets up to 500 ms to end. The camera is closed, blocking
     * this thread, only if a session or capture session exists; then the encoder is released and
     * the session cleared.
     */
    fun stopCapture() {
        streaming = false
        delayedStopJob?.cancel()
        delayedStopJob = null
        val capture = audioCapture
        if (capture != null) {
            capture.running = false
            capture.audioManager.unregisterAudioDeviceCallback(capture.deviceCallback)
            capture.thread?.join(500L)
            capture.thread = null
            capture.audioRecord = null
        }
        audioCapture = null
        if (session != null || cameraStreamer.captureSession != null) {
            runBlocking { cameraStreamer.closeCamera() }
        }
        activeCamera = null
        encoder?.releaseCodec()
        encoder = null
        session = null
    }

    fun setSendBuffer(bitrate: Int) {
        // Uses the same one-twentieth-of-a-second sizing as openConnection, and ignores any error
        // from the socket.
        val socket = sendSocket ?: return
        runCatching { socket.sendBufferSize = max(131_072, (bitrate / 8L / 20L).toInt()) }
    }

    companion object {
        private const val TAG = "StreamEngine"

        /**
         * Reconnect delays, indexed by the attempt count capped at 3.
         */
        private val BACKOFF_MS = longArrayOf(500L, 1000L, 2000L, 3000L)

        /**
         * Message type codes used on the control channel, both received and sent.
         */
        private const val MSG_PC_INFO = 17
        private const val MSG_START_STREAM = 32
        private const val MSG_STOP_STREAM = 33
        private const val MSG_STREAM_STARTED = 34
        private const val MSG_STREAM_STOPPED = 35
        private const val MSG_SET_CONTROL = 36
        private const val MSG_CONTROL_STATE = 37
        private const val MSG_REQUEST_KEYFRAME = 38
        private const val MSG_SET_BITRATE = 39
        private const val MSG_VIDEO_CONFIG = 48
        private const val MSG_ERROR = 81
    }
}
