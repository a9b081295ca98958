/*
 * Coroutine body run when a PC session is accepted: it makes the engine adopt the session's
 * control channel, socket and host name, then sends the device's camera, encoder and audio
 * capabilities as one JSON object and restarts periodic stats. Engine fields are shared with
 * ClearPendingJob and StopSessionAction, which clear or test the same fields when a session ends.
 * A delayed follow-up left by ClearPendingJob is cancelled first so it cannot act on the new
 * session. The sender thread of the session's OutboundQueue is started once under its lock, the
 * reader thread is started, and only then is the capabilities object built, sent before sendStatus
 * and followed by a fresh stats baseline and StatsReporter launch.
 */
package app.stream2;

import android.os.Build;
import android.os.SystemClock;
import android.util.Range;

import app.camera.CameraCaps;
import app.camera.CameraMode;
import app.camera.ControlCaps;
import app.camera.DeviceCaps;
import app.camera.EncoderCaps;
import app.camera.LensPreset;
import media.encoder.VideoEncoder;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import pcam.pairing.DeviceIdentity;
import pcam.pairing.PcSession;
import pcam.pairing.OutboundQueue;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObjectBuilder;
import app.tasks.DispatchTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Two-argument suspend lambda. Each run goes through create, which copies the four captured values
 * into a fresh instance, so no state is carried between runs.
 */
public final class CameraCapabilitiesReporter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Engine whose session fields are overwritten on each run.
     */
    public final StreamEngine engine;
    /**
     * Session being adopted. Its sender and reader threads are started here, and the capabilities
     * are sent through it.
     */
    public final PcSession pcSession;
    /**
     * Supplies the socket, the local value, the host and the handshake PC name.
     */
    public final ConnectionParams connection;
    /**
     * Camera and encoder lists that fill both cameraCount and the capabilities JSON.
     */
    public final DeviceCaps deviceCaps;

    public CameraCapabilitiesReporter(StreamEngine streamEngine, PcSession pcSession, ConnectionParams connection, DeviceCaps deviceCaps, Continuation completion) {
        super(2, completion);
        this.engine = streamEngine;
        this.pcSession = pcSession;
        this.connection = connection;
        this.deviceCaps = deviceCaps;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope argument is cast but not stored. The fresh instance from create runs at once
        // with Unit as its resume value.
        return ((CameraCapabilitiesReporter) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new CameraCapabilitiesReporter(this.engine, this.pcSession, this.connection, this.deviceCaps, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any engine field is
        // touched.
        ResultKt.throwOnFailure(result);
        // delayedStopJob may hold the delayed follow-up that ClearPendingJob schedules after an
        // unexpected close. It is cancelled so it cannot act on this new session.
        Job pendingJob = this.engine.delayedStopJob;
        if (pendingJob != null) {
            pendingJob.cancel(null);
        }
        this.engine.delayedStopJob = null;
        // The new session replaces any earlier control channel. ClearPendingJob later clears it
        // only if it is still this same session.
        this.engine.controlChannel = this.pcSession;
        this.engine.sendSocket = this.connection.socket;
        this.engine.local = this.connection.local;
        String name = this.connection.handshake.pcName;
        // isBlank is true for empty or whitespace-only names, so a pcName of "  " leaves lastHost
        // set to the connection's host.
        if (StringsKt.isBlank(name)) {
            name = this.connection.host;
        }
        this.engine.lastHost = name;
        // cameraCount receives the number of cameras in the deviceCaps.
        this.engine.cameraCount = this.deviceCaps.cameras.size();
        // Skipped while a pipeline is active, so a running session keeps its bootTimeClock value.
        if (this.engine.session == null) {
            // Look up the first back-facing camera
            Iterator it = this.deviceCaps.cameras.iterator();
            CameraCaps backCamera;
            do {
                if (!it.hasNext()) {
                    backCamera = null;
                    break;
                }
                backCamera = (CameraCaps) it.next();
            } while (!backCamera.facing.equals("back"));
            // The loop leaves backCamera null when no camera reports "back". bootTimeClock then stays
            // unchanged.
            if (backCamera != null) {
                // On API 33 and above the flag is always false. Below that it copies the back
                // camera's timestampRealtime value.
                this.engine.bootTimeClock = Build.VERSION.SDK_INT >= 33 ? false : backCamera.timestampRealtime;
            }
        }
        // Start the sender thread only once
        OutboundQueue sender = this.pcSession.sender;
        ReentrantLock lock = sender.lock;
        lock.lock();
        startSender: {
            // The labeled block lets a second caller break out after the finally has released the
            // lock, which skips thread creation entirely.
            try {
                if (sender.started) {
                    break startSender;
                }
                sender.started = true;
            } finally {
                lock.unlock();
            }
            // The check and set of started happen under the lock, so only one caller reaches this
            // point per OutboundQueue. startTime is written before start(), so the new thread sees it.
            sender.startTime = ((Number) sender.clock.invoke()).longValue();
            // The thread is a daemon so it does not keep the process alive. Its priority of 9 is
            // one below Thread.MAX_PRIORITY.
            Thread thread = new Thread(new DispatchTask(12, sender), "pcam-sender");
            thread.setDaemon(true);
            thread.setPriority(9);
            thread.start();
        }
        this.pcSession.readerThread.start();
        // Identity and microphone presence are read once here and then used in the deviceInfo
        // fields and the audio object.
        DeviceIdentity deviceIdentity = this.engine.deviceStatus.getDeviceInfo();
        boolean audioAvailable = this.engine.deviceStatus.hasMicrophone();
        // Reported as "thermal" and true only on API 29 and later.
        boolean thermal = Build.VERSION.SDK_INT >= 29;
        final JsonObjectBuilder deviceInfo = new JsonObjectBuilder();
        deviceInfo.put("deviceId", JsonElementKt.JsonPrimitive(deviceIdentity.deviceId));
        deviceInfo.put("deviceName", JsonElementKt.JsonPrimitive(deviceIdentity.deviceName));
        deviceInfo.put("manufacturer", JsonElementKt.JsonPrimitive(deviceIdentity.manufacturer));
        deviceInfo.put("model", JsonElementKt.JsonPrimitive(deviceIdentity.model));
        deviceInfo.put("platform", JsonElementKt.JsonPrimitive("android"));
        deviceInfo.put("osVersion", JsonElementKt.JsonPrimitive(deviceIdentity.osVersion));
        deviceInfo.put("appVersion", JsonElementKt.JsonPrimitive("1.0.4"));
        // One JSON object per camera, in the order of deviceCaps.cameras.
        ArrayList camerasJson = new ArrayList<>();
        for (CameraCaps cameraCaps : (ArrayList<CameraCaps>) this.deviceCaps.cameras) {
            final JsonObjectBuilder cameraJson = new JsonObjectBuilder();
            cameraJson.put("id", JsonElementKt.JsonPrimitive(cameraCaps.id));
            cameraJson.put("facing", JsonElementKt.JsonPrimitive(cameraCaps.facing));
            cameraJson.put("lens", JsonElementKt.JsonPrimitive(cameraCaps.lens));
            cameraJson.put("name", JsonElementKt.JsonPrimitive(cameraCaps.name));
            // Rounded to one decimal: a focal35 of 26.47 becomes 264.7, rounds to 265 and is sent
            // as 26.5.
            cameraJson.put("focal35mm", JsonElementKt.JsonPrimitive(MathKt.roundToInt(cameraCaps.focal35 * 10) / 10.0));
            cameraJson.put("sensorOrientation", JsonElementKt.JsonPrimitive(cameraCaps.sensorOrientation));
            JsonElementBuildersKt.put(cameraJson, "logicalMulti", cameraCaps.logicalMulti);
            ArrayList presetsJson = new ArrayList<>();
            for (LensPreset preset : (List<LensPreset>) cameraCaps.presets) {
                // LinkedHashMap keeps insertion order, so each preset's keys come out as label,
                // zoomRatio, lens. checkNotNullParameter guards each element before it enters the
                // map.
                Map presetJson = new LinkedHashMap<>();
                JsonPrimitive label = JsonElementKt.JsonPrimitive(preset.label);
                Intrinsics.checkNotNullParameter(label, "element");
                presetJson.put("label", label);
                JsonPrimitive zoomRatio = JsonElementKt.JsonPrimitive(preset.zoomRatio);
                Intrinsics.checkNotNullParameter(zoomRatio, "element");
                presetJson.put("zoomRatio", zoomRatio);
                JsonPrimitive lens = JsonElementKt.JsonPrimitive(preset.lens);
                Intrinsics.checkNotNullParameter(lens, "element");
                presetJson.put("lens", lens);
                presetsJson.add(new JsonObject(presetJson));
            }
            cameraJson.put("lensPresets", new JsonArray(presetsJson));
            ArrayList modesJson = new ArrayList<>();
            for (CameraMode cameraMode : (List<CameraMode>) cameraCaps.modes) {
                Map modeJson = new LinkedHashMap<>();
                JsonPrimitive width = JsonElementKt.JsonPrimitive(cameraMode.width);
                Intrinsics.checkNotNullParameter(width, "element");
                modeJson.put("width", width);
                JsonPrimitive height = JsonElementKt.JsonPrimitive(cameraMode.height);
                Intrinsics.checkNotNullParameter(height, "element");
                modeJson.put("height", height);
                // fps and highSpeedFps both go through DeviceCaps.toIntList. highSpeedFps is cast
                // to a raw List first.
                modeJson.put("fps", DeviceCaps.toIntList(cameraMode.fps));
                modeJson.put("highSpeedFps", DeviceCaps.toIntList((List) cameraMode.highSpeedFps));
                ArrayList codecs = cameraMode.codecs;
                // collectionSizeOrDefault presizes with the list's own size because codecs is a
                // Collection. The 10 is only the fallback for non-collections.
                ArrayList codecsJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(codecs, 10));
                for (String codec : (ArrayList<String>) codecs) {
                    codecsJson.add(JsonElementKt.JsonPrimitive(codec));
                }
                modeJson.put("codecs", new JsonArray(codecsJson));
                modesJson.add(new JsonObject(modeJson));
            }
            cameraJson.put("modes", new JsonArray(modesJson));
            // Control keys are optional: unsupported features are left out rather than sent as
            // false. hdr10 is the only boolean written either way.
            final JsonObjectBuilder controlsJson = new JsonObjectBuilder();
            final ControlCaps controls = cameraCaps.controls;
            Range zoom = controls.zoom;
            if (zoom != null) {
                Map zoomJson = new LinkedHashMap<>();
                Comparable lower = zoom.getLower();
                Intrinsics.checkNotNullExpressionValue(lower, "getLower(...)");
                float lowerValue = ((Number) lower).floatValue();
                float scale = 100;
                // Zoom bounds keep two decimals: an upper of 8.333 becomes 833.3, rounds to 833
                // and is sent as 8.33.
                JsonPrimitive min2 = JsonElementKt.JsonPrimitive(MathKt.roundToInt(lowerValue * scale) / 100.0);
                Intrinsics.checkNotNullParameter(min2, "element");
                zoomJson.put("min", min2);
                Comparable upper = zoom.getUpper();
                Intrinsics.checkNotNullExpressionValue(upper, "getUpper(...)");
                JsonPrimitive max2 = JsonElementKt.JsonPrimitive(MathKt.roundToInt(((Number) upper).floatValue() * scale) / 100.0);
                Intrinsics.checkNotNullParameter(max2, "element");
                zoomJson.put("max", max2);
                controlsJson.put("zoom", new JsonObject(zoomJson));
            }
            if (controls.torch) {
                JsonElementBuildersKt.put(controlsJson, "torch", Boolean.TRUE);
            }
            final List afModes = controls.afModes;
            // An empty afModes list omits the key. The same list also decides below whether
            // focusDistance is sent.
            if (!afModes.isEmpty()) {
                ArrayList afModesJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(afModes, 10));
                ListIterator iterator = afModes.listIterator(0);
                while (iterator.hasNext()) {
                    afModesJson.add(JsonElementKt.JsonPrimitive((String) iterator.next()));
                }
                controlsJson.put("afModes", new JsonArray(afModesJson));
            }
            // focusDistance is offered only with a "manual" AF mode. min is fixed at 0.0, and max
            // is minFocusDistance at two decimals, so 9.876 becomes 9.88.
            if (afModes.contains("manual")) {
                Map focusDistanceJson = new LinkedHashMap<>();
                JsonPrimitive min = JsonElementKt.JsonPrimitive(0.0);
                Intrinsics.checkNotNullParameter(min, "element");
                focusDistanceJson.put("min", min);
                JsonPrimitive max = JsonElementKt.JsonPrimitive(MathKt.roundToInt(controls.minFocusDistance * 100) / 100.0);
                Intrinsics.checkNotNullParameter(max, "element");
                focusDistanceJson.put("max", max);
                controlsJson.put("focusDistance", new JsonObject(focusDistanceJson));
            }
            if (controls.focusPoint) {
                JsonElementBuildersKt.put(controlsJson, "focusPoint", Boolean.TRUE);
            }
            Range evRange = controls.evRange;
            if (evRange != null) {
                Map exposureJson = new LinkedHashMap<>();
                // The EV bounds are sent as the range's own numbers without rounding. Only the
                // step is rounded.
                JsonPrimitive min3 = JsonElementKt.JsonPrimitive((Number) evRange.getLower());
                Intrinsics.checkNotNullParameter(min3, "element");
                exposureJson.put("min", min3);
                JsonPrimitive max3 = JsonElementKt.JsonPrimitive((Number) evRange.getUpper());
                Intrinsics.checkNotNullParameter(max3, "element");
                exposureJson.put("max", max3);
                // Four decimals: a step of 0.16667 gives 1666.67, rounds to 1667 and is sent as
                // 0.1667.
                JsonPrimitive step = JsonElementKt.JsonPrimitive(MathKt.roundToInt(controls.evStep * 10000) / 10000.0);
                Intrinsics.checkNotNullParameter(step, "element");
                exposureJson.put("step", step);
                controlsJson.put("exposureCompensation", new JsonObject(exposureJson));
            }
            Range isoRange = controls.isoRange;
            if (isoRange != null) {
                Map isoJson = new LinkedHashMap<>();
                JsonPrimitive min4 = JsonElementKt.JsonPrimitive((Number) isoRange.getLower());
                Intrinsics.checkNotNullParameter(min4, "element");
                isoJson.put("min", min4);
                JsonPrimitive max4 = JsonElementKt.JsonPrimitive((Number) isoRange.getUpper());
                Intrinsics.checkNotNullParameter(max4, "element");
                isoJson.put("max", max4);
                controlsJson.put("iso", new JsonObject(isoJson));
            }
            // The bounds are sent as stored, under a key that names them as nanoseconds.
            Range exposureRange = controls.exposureRange;
            if (exposureRange != null) {
                Map exposureTimeJson = new LinkedHashMap<>();
                JsonPrimitive min5 = JsonElementKt.JsonPrimitive((Number) exposureRange.getLower());
                Intrinsics.checkNotNullParameter(min5, "element");
                exposureTimeJson.put("min", min5);
                JsonPrimitive max5 = JsonElementKt.JsonPrimitive((Number) exposureRange.getUpper());
                Intrinsics.checkNotNullParameter(max5, "element");
                exposureTimeJson.put("max", max5);
                controlsJson.put("exposureTimeNs", new JsonObject(exposureTimeJson));
            }
            final List awbModes = controls.awbModes;
            if (!awbModes.isEmpty()) {
                ArrayList awbModesJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(awbModes, 10));
                ListIterator iterator = awbModes.listIterator(0);
                while (iterator.hasNext()) {
                    awbModesJson.add(JsonElementKt.JsonPrimitive((String) iterator.next()));
                }
                controlsJson.put("awbModes", new JsonArray(awbModesJson));
            }
            // The Kelvin range is fixed at 2000 to 10000 whenever manualWb is set. It is not read
            // from the camera.
            if (controls.manualWb) {
                Map kelvinJson = new LinkedHashMap<>();
                JsonPrimitive min6 = JsonElementKt.JsonPrimitive(2000);
                Intrinsics.checkNotNullParameter(min6, "element");
                kelvinJson.put("min", min6);
                JsonPrimitive max6 = JsonElementKt.JsonPrimitive(10000);
                Intrinsics.checkNotNullParameter(max6, "element");
                kelvinJson.put("max", max6);
                controlsJson.put("whiteBalanceKelvin", new JsonObject(kelvinJson));
            }
            if (controls.ois) {
                JsonElementBuildersKt.put(controlsJson, "ois", Boolean.TRUE);
            }
            if (controls.eis) {
                JsonElementBuildersKt.put(controlsJson, "eis", Boolean.TRUE);
            }
            if (controls.aeLock) {
                JsonElementBuildersKt.put(controlsJson, "aeLock", Boolean.TRUE);
            }
            if (controls.awbLock) {
                JsonElementBuildersKt.put(controlsJson, "awbLock", Boolean.TRUE);
            }
            // Written even when false, unlike the other boolean controls.
            JsonElementBuildersKt.put(controlsJson, "hdr10", controls.hdr10);
            cameraJson.put("controls", controlsJson.build());
            camerasJson.add(cameraJson.build());
        }
        deviceInfo.put("cameras", new JsonArray(camerasJson));
        ArrayList encodersJson = new ArrayList<>();
        // One object per encoder, in deviceCaps.encoders order. hw and tenBit are always present
        // as booleans.
        for (EncoderCaps encoderCaps : (ArrayList<EncoderCaps>) this.deviceCaps.encoders) {
            final JsonObjectBuilder encoderJson = new JsonObjectBuilder();
            encoderJson.put("codec", JsonElementKt.JsonPrimitive(encoderCaps.codec));
            JsonElementBuildersKt.put(encoderJson, "hw", encoderCaps.hw);
            encoderJson.put("name", JsonElementKt.JsonPrimitive(encoderCaps.name));
            encoderJson.put("maxWidth", JsonElementKt.JsonPrimitive(encoderCaps.maxWidth));
            encoderJson.put("maxHeight", JsonElementKt.JsonPrimitive(encoderCaps.maxHeight));
            encoderJson.put("maxBitrate", JsonElementKt.JsonPrimitive(encoderCaps.maxBitrate));
            JsonElementBuildersKt.put(encoderJson, "tenBit", encoderCaps.tenBit);
            encodersJson.add(encoderJson.build());
        }
        deviceInfo.put("encoders", new JsonArray(encodersJson));
        // Only availability comes from the device. The sampleRate of 48000 and the single channel
        // are fixed values.
        Map audioJson = new LinkedHashMap<>();
        Boolean available = audioAvailable;
        audioJson.put("available", JsonElementKt.JsonPrimitive(available));
        JsonPrimitive sampleRate = JsonElementKt.JsonPrimitive(48000);
        Intrinsics.checkNotNullParameter(sampleRate, "element");
        audioJson.put("sampleRate", sampleRate);
        JsonPrimitive channels = JsonElementKt.JsonPrimitive(1);
        Intrinsics.checkNotNullParameter(channels, "element");
        audioJson.put("channels", channels);
        deviceInfo.put("audio", new JsonObject(audioJson));
        JsonElementBuildersKt.put(deviceInfo, "thermal", thermal);
        // Sent as a single message with type code 16, only after every field is in place. build
        // turns the builder into one JsonObject.
        this.pcSession.send(16, deviceInfo.build());
        // The status update follows the capabilities message on the same session.
        this.engine.sendStatus();
        StreamEngine streamEngine = this.engine;
        Job statsJob = streamEngine.statsJob;
        if (statsJob != null) {
            // Cancelling first means this path leaves only one StatsReporter per engine, even when
            // a second session is adopted.
            statsJob.cancel(null);
        }
        // Baselines are taken before StatsReporter is launched. lastFrameCount falls back to 0 when
        // there is no encoder.
        streamEngine.lastFrameTime = SystemClock.elapsedRealtime();
        VideoEncoder videoEncoder = streamEngine.encoder;
        streamEngine.lastFrameCount = videoEncoder != null ? videoEncoder.frameCount : 0L;
        // Launched in the engine's scope rather than this coroutine's, so it keeps running after
        // this body returns until ClearPendingJob or the next run here cancels it.
        streamEngine.statsJob = BuildersKt.launch(streamEngine.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new StatsReporter(streamEngine).run(continuation));
        return Unit.INSTANCE;
    }
}
