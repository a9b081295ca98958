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
import pairing.Sender;
import app.tasks.DispatchTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs when a PC session is adopted. It makes the session the control channel, starts its sender
 * and receiver, sends the capabilities message, then restarts the stats watchdog.
 */
public final class CameraCapabilitiesReporter extends SuspendLambda implements Function2 {
    public final StreamEngine controller;
    public final PcSession pcSession;
    public final PeerEndpoint caps;
    public final DeviceCaps snapshot;

    public CameraCapabilitiesReporter(StreamEngine streamEngine, PcSession pcSession, PeerEndpoint peerEndpoint, DeviceCaps deviceCaps, Continuation completion) {
        super(2, completion);
        this.controller = streamEngine;
        this.pcSession = pcSession;
        this.caps = peerEndpoint;
        this.snapshot = deviceCaps;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((CameraCapabilitiesReporter) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new CameraCapabilitiesReporter(this.controller, this.pcSession, this.caps, this.snapshot, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // audioJob may hold the delayed follow-up that ClearPendingJob schedules after an
        // unexpected close. It is cancelled so it cannot act on this new session.
        Job pendingJob = this.controller.audioJob;
        if (pendingJob != null) {
            pendingJob.cancel(null);
        }
        this.controller.audioJob = null;
        this.controller.controlChannel = this.pcSession;
        this.controller.sendSocket = this.caps.socket;
        this.controller.pairingRequired = this.caps.secure;
        String str = this.caps.session.hostName;
        // The endpoint's host is used whenever the session's hostName fails this check.
        if (D2.k_2.K0(str)) {
            str = this.caps.host;
        }
        this.controller.lastHost = str;
        // mode receives the number of cameras in the snapshot.
        this.controller.mode = this.snapshot.cameras.size();
        // Skipped while a pipeline is active, so a running session keeps its cameraBusy value.
        if (this.controller.session == null) {
            // Look up the first back-facing camera
            Iterator it = this.snapshot.cameras.iterator();
            CameraCaps backCamera;
            do {
                if (!it.hasNext()) {
                    backCamera = null;
                    break;
                }
                backCamera = (CameraCaps) it.next();
            } while (!backCamera.facing.equals("back"));
            // The loop leaves backCamera null when no camera reports "back". cameraBusy then stays
            // unchanged.
            if (backCamera != null) {
                // From API 33 on this is always false. Below that it copies the back camera's
                // timestampRealtime.
                this.controller.cameraBusy = Build.VERSION.SDK_INT >= 33 ? false : backCamera.timestampRealtime;
            }
        }
        // Start the sender thread only once
        Sender sender = this.pcSession.sender;
        ReentrantLock lock = sender.lock;
        lock.lock();
        startSender: {
            try {
                if (sender.started) {
                    // Leaving the block here still runs the finally, so the lock is released on
                    // both paths.
                    break startSender;
                }
                sender.started = true;
            } finally {
                lock.unlock();
            }
            // The check and set of started happen under the lock, so only one caller reaches this
            // point per Sender. startTime is written before start(), so the new thread sees it.
            sender.startTime = ((Number) sender.clock.invoke()).longValue();
            Thread thread = new Thread(new DispatchTask(12, sender), "pcam-sender");
            // Daemon, so this thread alone does not keep the process alive.
            thread.setDaemon(true);
            thread.setPriority(9);
            thread.start();
        }
        this.pcSession.receiver.start();
        DeviceIdentity deviceIdentity = this.controller.encoderFactory.deviceIdentity();
        boolean audioAvailable = this.controller.encoderFactory.isAudioAvailable();
        // Reported as true on API 29 and above.
        boolean thermal = Build.VERSION.SDK_INT >= 29;
        final T2.x_2 partsBuilder = new T2.x_2(0);
        partsBuilder.b(T2.l_2.b(deviceIdentity.deviceId), "deviceId");
        partsBuilder.b(T2.l_2.b(deviceIdentity.deviceName), "deviceName");
        partsBuilder.b(T2.l_2.b(deviceIdentity.manufacturer), "manufacturer");
        partsBuilder.b(T2.l_2.b(deviceIdentity.model), "model");
        partsBuilder.b(T2.l_2.b("android"), "platform");
        partsBuilder.b(T2.l_2.b(deviceIdentity.osVersion), "osVersion");
        partsBuilder.b(T2.l_2.b("1.0.4"), "appVersion");
        // Each camera becomes one object with scalar fields, then lensPresets, modes and a
        // controls object.
        ArrayList camerasJson = new ArrayList<>();
        for (CameraCaps cameraCaps : (ArrayList<CameraCaps>) this.snapshot.cameras) {
            final T2.x_2 cameraJson = new T2.x_2(0);
            cameraJson.b(T2.l_2.b(cameraCaps.id), "id");
            cameraJson.b(T2.l_2.b(cameraCaps.facing), "facing");
            cameraJson.b(T2.l_2.b(cameraCaps.lens), "lens");
            cameraJson.b(T2.l_2.b(cameraCaps.name), "name");
            cameraJson.b(T2.l_2.a(x2.a_2.c0(cameraCaps.focal35 * 10) / 10.0), "focal35mm");
            cameraJson.b(T2.l_2.a(cameraCaps.sensorOrientation), "sensorOrientation");
            l0.c_2.o0(cameraJson, "logicalMulti", cameraCaps.logicalMulti);
            ArrayList presetsJson = new ArrayList<>();
            for (LensPreset preset : (List<LensPreset>) cameraCaps.presets) {
                Map linkedHashMap = new LinkedHashMap<>();
                JsonPrimitive label = T2.l_2.b(preset.label);
                v2.i_2.e("element", label);
                linkedHashMap.put("label", label);
                JsonPrimitive zoomRatio = T2.l_2.a(preset.zoomRatio);
                v2.i_2.e("element", zoomRatio);
                linkedHashMap.put("zoomRatio", zoomRatio);
                JsonPrimitive lens = T2.l_2.b(preset.lens);
                v2.i_2.e("element", lens);
                linkedHashMap.put("lens", lens);
                presetsJson.add(new JsonObject(linkedHashMap));
            }
            cameraJson.b(new JsonArray(presetsJson), "lensPresets");
            ArrayList modesJson = new ArrayList<>();
            for (CameraMode cameraMode : (List<CameraMode>) cameraCaps.modes) {
                Map linkedHashMap2 = new LinkedHashMap<>();
                JsonPrimitive width = T2.l_2.a(cameraMode.width);
                v2.i_2.e("element", width);
                linkedHashMap2.put("width", width);
                JsonPrimitive height = T2.l_2.a(cameraMode.height);
                v2.i_2.e("element", height);
                linkedHashMap2.put("height", height);
                linkedHashMap2.put("fps", DeviceCaps.toIntList(cameraMode.fps));
                linkedHashMap2.put("highSpeedFps", DeviceCaps.toIntList((List) cameraMode.highSpeedFps));
                ArrayList codecs = cameraMode.codecs;
                ArrayList codecsJson = new ArrayList<>(j2.m_2.N(codecs, 10));
                for (String codec : (ArrayList<String>) codecs) {
                    codecsJson.add(T2.l_2.b(codec));
                }
                linkedHashMap2.put("codecs", new JsonArray(codecsJson));
                modesJson.add(new JsonObject(linkedHashMap2));
            }
            cameraJson.b(new JsonArray(modesJson), "modes");
            // Optional controls are omitted rather than sent empty. Ranges appear only when
            // non-null, lists only when non-empty, and flags only when true. hdr10 is the
            // exception and is always written.
            final T2.x_2 controlsJson = new T2.x_2(0);
            final ControlCaps controls = cameraCaps.controls;
            Range zoom = controls.zoom;
            if (zoom != null) {
                Map linkedHashMap3 = new LinkedHashMap<>();
                Comparable lower = zoom.getLower();
                v2.i_2.d("getLower(...)", lower);
                float lowerValue = ((Number) lower).floatValue();
                // Zoom bounds are scaled by 100 here and divided by 100.0 after the call.
                float scale = 100;
                JsonPrimitive min2 = T2.l_2.a(x2.a_2.d0(lowerValue * scale) / 100.0);
                v2.i_2.e("element", min2);
                linkedHashMap3.put("min", min2);
                Comparable upper = zoom.getUpper();
                v2.i_2.d("getUpper(...)", upper);
                JsonPrimitive max2 = T2.l_2.a(x2.a_2.d0(((Number) upper).floatValue() * scale) / 100.0);
                v2.i_2.e("element", max2);
                linkedHashMap3.put("max", max2);
                controlsJson.b(new JsonObject(linkedHashMap3), "zoom");
            }
            if (controls.torch) {
                l0.c_2.o0(controlsJson, "torch", Boolean.TRUE);
            }
            final List afModes = controls.afModes;
            if (!afModes.isEmpty()) {
                ArrayList afModesJson = new ArrayList<>(j2.m_2.N(afModes, 10));
                ListIterator iterator = afModes.listIterator(0);
                while (iterator.hasNext()) {
                    afModesJson.add(T2.l_2.b((String) iterator.next()));
                }
                controlsJson.b(new JsonArray(afModesJson), "afModes");
            }
            // focusDistance depends only on "manual" being listed. An empty afModes therefore
            // omits it. min is fixed at 0.0, and max comes from minFocusDistance.
            if (afModes.contains("manual")) {
                Map linkedHashMap4 = new LinkedHashMap<>();
                JsonPrimitive min = T2.l_2.a(0.0);
                v2.i_2.e("element", min);
                linkedHashMap4.put("min", min);
                JsonPrimitive max = T2.l_2.a(x2.a_2.d0(controls.minFocusDistance * 100) / 100.0);
                v2.i_2.e("element", max);
                linkedHashMap4.put("max", max);
                controlsJson.b(new JsonObject(linkedHashMap4), "focusDistance");
            }
            if (controls.focusPoint) {
                l0.c_2.o0(controlsJson, "focusPoint", Boolean.TRUE);
            }
            Range evRange = controls.evRange;
            if (evRange != null) {
                Map linkedHashMap5 = new LinkedHashMap<>();
                JsonPrimitive min3 = T2.l_2.a((Number) evRange.getLower());
                v2.i_2.e("element", min3);
                linkedHashMap5.put("min", min3);
                JsonPrimitive max3 = T2.l_2.a((Number) evRange.getUpper());
                v2.i_2.e("element", max3);
                linkedHashMap5.put("max", max3);
                // The EV step uses a scale of 10000, finer than the 10 used for focal length and
                // the 100 used for zoom.
                JsonPrimitive step = T2.l_2.a(x2.a_2.c0(controls.evStep * 10000) / 10000.0);
                v2.i_2.e("element", step);
                linkedHashMap5.put("step", step);
                controlsJson.b(new JsonObject(linkedHashMap5), "exposureCompensation");
            }
            Range isoRange = controls.isoRange;
            if (isoRange != null) {
                Map linkedHashMap6 = new LinkedHashMap<>();
                JsonPrimitive min4 = T2.l_2.a((Number) isoRange.getLower());
                v2.i_2.e("element", min4);
                linkedHashMap6.put("min", min4);
                JsonPrimitive max4 = T2.l_2.a((Number) isoRange.getUpper());
                v2.i_2.e("element", max4);
                linkedHashMap6.put("max", max4);
                controlsJson.b(new JsonObject(linkedHashMap6), "iso");
            }
            Range exposureRange = controls.exposureRange;
            if (exposureRange != null) {
                Map linkedHashMap7 = new LinkedHashMap<>();
                JsonPrimitive min5 = T2.l_2.a((Number) exposureRange.getLower());
                v2.i_2.e("element", min5);
                linkedHashMap7.put("min", min5);
                JsonPrimitive max5 = T2.l_2.a((Number) exposureRange.getUpper());
                v2.i_2.e("element", max5);
                linkedHashMap7.put("max", max5);
                controlsJson.b(new JsonObject(linkedHashMap7), "exposureTimeNs");
            }
            final List awbModes = controls.awbModes;
            if (!awbModes.isEmpty()) {
                ArrayList awbModesJson = new ArrayList<>(j2.m_2.N(awbModes, 10));
                ListIterator iterator = awbModes.listIterator(0);
                while (iterator.hasNext()) {
                    awbModesJson.add(T2.l_2.b((String) iterator.next()));
                }
                controlsJson.b(new JsonArray(awbModesJson), "awbModes");
            }
            if (controls.manualWb) {
                Map linkedHashMap8 = new LinkedHashMap<>();
                // The Kelvin range is fixed at 2000–10000 for every camera. Only manualWb decides
                // whether it is sent.
                JsonPrimitive min6 = T2.l_2.a(2000);
                v2.i_2.e("element", min6);
                linkedHashMap8.put("min", min6);
                JsonPrimitive max6 = T2.l_2.a(10000);
                v2.i_2.e("element", max6);
                linkedHashMap8.put("max", max6);
                controlsJson.b(new JsonObject(linkedHashMap8), "whiteBalanceKelvin");
            }
            if (controls.ois) {
                l0.c_2.o0(controlsJson, "ois", Boolean.TRUE);
            }
            if (controls.eis) {
                l0.c_2.o0(controlsJson, "eis", Boolean.TRUE);
            }
            if (controls.aeLock) {
                l0.c_2.o0(controlsJson, "aeLock", Boolean.TRUE);
            }
            if (controls.awbLock) {
                l0.c_2.o0(controlsJson, "awbLock", Boolean.TRUE);
            }
            l0.c_2.o0(controlsJson, "hdr10", controls.hdr10);
            cameraJson.b(controlsJson.a(), "controls");
            camerasJson.add(cameraJson.a());
        }
        partsBuilder.b(new JsonArray(camerasJson), "cameras");
        ArrayList encodersJson = new ArrayList<>();
        for (EncoderCaps encoderCaps : (ArrayList<EncoderCaps>) this.snapshot.encoders) {
            final T2.x_2 encoderJson = new T2.x_2(0);
            encoderJson.b(T2.l_2.b(encoderCaps.codec), "codec");
            l0.c_2.o0(encoderJson, "hw", encoderCaps.hw);
            encoderJson.b(T2.l_2.b(encoderCaps.name), "name");
            encoderJson.b(T2.l_2.a(encoderCaps.maxWidth), "maxWidth");
            encoderJson.b(T2.l_2.a(encoderCaps.maxHeight), "maxHeight");
            encoderJson.b(T2.l_2.a(encoderCaps.maxBitrate), "maxBitrate");
            l0.c_2.o0(encoderJson, "tenBit", encoderCaps.tenBit);
            encodersJson.add(encoderJson.a());
        }
        partsBuilder.b(new JsonArray(encodersJson), "encoders");
        Map linkedHashMap10 = new LinkedHashMap<>();
        Boolean available = audioAvailable;
        // sampleRate 48000 and channels 1 are sent even when audio is unavailable.
        linkedHashMap10.put("available", new T2.q_2(available, false));
        JsonPrimitive sampleRate = T2.l_2.a(48000);
        v2.i_2.e("element", sampleRate);
        linkedHashMap10.put("sampleRate", sampleRate);
        JsonPrimitive channels = T2.l_2.a(1);
        v2.i_2.e("element", channels);
        linkedHashMap10.put("channels", channels);
        partsBuilder.b(new JsonObject(linkedHashMap10), "audio");
        l0.c_2.o0(partsBuilder, "thermal", thermal);
        // The capabilities message goes out before sendStatus, so the status follows it on this
        // session.
        this.pcSession.send(16, partsBuilder.a());
        this.controller.sendStatus();
        StreamEngine streamEngine = this.controller;
        Job watchdogJob = streamEngine.watchdogJob;
        if (watchdogJob != null) {
            watchdogJob.cancel(null);
        }
        // Baselines are taken before StatsReporter is launched. lastFrameTime falls back to 0 when
        // there is no encoder.
        streamEngine.frameCount = SystemClock.elapsedRealtime();
        VideoEncoder videoEncoder = streamEngine.encoder;
        streamEngine.lastFrameTime = videoEncoder != null ? videoEncoder.frameCount : 0L;
        // Any earlier watchdog was cancelled above, so only this one runs.
        streamEngine.watchdogJob = G2.A_2.r(streamEngine.scope, null, null, new StatsReporter(streamEngine, null), 3);
        return Unit.INSTANCE;
    }
}
