/*
 * Coroutine body that probes the device for video encoders and cameras, then returns a DeviceCaps
 * holding the camera list and the codec list. For each of h264, hevc and av1 it picks at most one
 * encoder that accepts Surface input and passes a hardware test. If none of the three yields a
 * pick, it takes any AVC encoder with Surface input instead. The codec list is then handed to
 * AppUtils.buildCameraInfo for every camera id, and cameras with repeated names are renamed.
 * invoke builds a fresh instance through create, and invokeSuspend runs to completion in that
 * single call.
 */
package app.probe;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import app.camera.CameraCaps;
import app.camera.ControlCaps;
import app.camera.DeviceCaps;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public final class CapabilityProbe extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is only cast here; the new instance holds just owner and the completion.
        return ((CapabilityProbe) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public final DeviceStatus owner;

    @Override
    public final Object invokeSuspend(Object result) {

        // Rethrows if the value passed in is a failed Result, before any probing starts.
        ResultKt.throwOnFailure(result);
        Context context = owner.app;
        MediaCodecList mediaCodecList = new MediaCodecList(0);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        ArrayList encoders = new ArrayList();
        for (MediaCodecInfo codecInfo : codecInfos) {
            
            // Decoders are dropped, so only encoders reach both the per-codec search and the AVC
            // fallback.
            if (codecInfo.isEncoder()) {
                
                encoders.add(codecInfo);
            }
        }
        ArrayList codecs = new ArrayList();
        // List order sets the order of entries in codecs, and each name adds at most one entry.
        for (Pair codecPair : (List<Pair>) CollectionsKt.listOf(new Pair[]{new Pair("h264", "video/avc"), new Pair("hevc", "video/hevc"), new Pair("av1", "video/av01")})) {
            
            String codecName = (String) codecPair.getFirst();
            String mimeType = (String) codecPair.getSecond();
            ArrayList surfaceEncoders = new ArrayList();
            for (Object candidate : encoders) {
                String[] supportedTypes = ((MediaCodecInfo) candidate).getSupportedTypes();
                int length = supportedTypes.length;
                for (int i = 0; i < length; i++) {
                    String type = supportedTypes[i];
                    // Mime types compare case-insensitively, and a null entry never matches.
                    if (type != null ? type.equalsIgnoreCase(mimeType) : false) {
                        // From API 29 alias entries are skipped, so one codec listed under a
                        // second name is not counted twice. Below 29 isAlias is not available and
                        // every match is kept.
                        if (Build.VERSION.SDK_INT < 29 || !((MediaCodecInfo) candidate).isAlias()) {
                            boolean supportsSurface = false;
                            try {
                                // getCapabilitiesForType can throw IllegalArgumentException. That
                                // case is treated as no Surface support, and the encoder is left
                                // out.
                                int[] colorFormats = ((MediaCodecInfo) candidate).getCapabilitiesForType(mimeType).colorFormats;
                                // 2130708361 is COLOR_FormatSurface
                                supportsSurface = ArraysKt.contains(colorFormats, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                            } catch (IllegalArgumentException ignored) {
                            }
                            if (supportsSurface) {

                                surfaceEncoders.add(candidate);
                            }
                        }
                        // Stop at the first matching type so that a codec is added to surfaceEncoders at
                        // most once.
                        break;
                    }
                }
            }
            // Takes the first Surface-capable encoder, in MediaCodecList order, that passes the
            // hardware test; selected ends as null when none passes.
            Iterator it = surfaceEncoders.iterator();
            Object selected;
            while (true) {
                if (!it.hasNext()) {
                    selected = null;
                    break;
                }
                selected = it.next();
                MediaCodecInfo codec = (MediaCodecInfo) selected;
                Intrinsics.checkNotNull(codec);
                if (Build.VERSION.SDK_INT >= 29) {
                    // Both flags must agree: the codec is hardware-accelerated and not
                    // software-only.
                    if (codec.isHardwareAccelerated() && !codec.isSoftwareOnly()) {
                        break;
                    }
                } else {
                    String name = codec.getName();
                    // Locale.ROOT keeps lowercasing independent of the device language. Example:
                    // "OMX.google.h264.encoder" becomes "omx.google.h264.encoder", matches the
                    // first prefix and is passed over.
                    String lowerCase = name.toLowerCase(Locale.ROOT);
                    // Skip known software encoders
                    if (!StringsKt.startsWith(lowerCase, "omx.google.", false) && !StringsKt.startsWith(lowerCase, "c2.android.", false) && !StringsKt.contains(lowerCase, ".sw.", false) && !StringsKt.startsWith(lowerCase, "omx.ffmpeg", false) && !StringsKt.contains(lowerCase, "avcodec", false) && !StringsKt.startsWith(lowerCase, "c2.google.", false)) {
                        break;
                    }
                }
            }
            MediaCodecInfo hardwareCodec = (MediaCodecInfo) selected;
            if (hardwareCodec != null) {
                // The last argument is true for these picks and false for the fallback below.
                codecs.add(AppUtils.buildCodecInfo(codecName, mimeType, hardwareCodec, true));
            }
        }
        // The fallback runs only when none of the three codecs got a pick, and it applies no
        // hardware test and no alias check.
        if (codecs.isEmpty()) {
            Iterator it2 = encoders.iterator();
            Object fallback;
            codecLoop:
            while (true) {
                if (!it2.hasNext()) {
                    fallback = null;
                    break;
                }
                fallback = it2.next();
                String[] supportedTypes = ((MediaCodecInfo) fallback).getSupportedTypes();
                int typeCount = supportedTypes.length;
                int typeIndex = 0;
                while (true) {
                    if (typeIndex >= typeCount) {
                        // All types of this encoder were checked without reaching video/avc, so
                        // the outer loop moves on to the next encoder.
                        continue codecLoop;
                    }
                    String type = supportedTypes[typeIndex];
                    if (type != null ? type.equalsIgnoreCase("video/avc") : false) {
                        boolean supportsSurface = false;
                        try {
                            int[] colorFormats = ((MediaCodecInfo) fallback).getCapabilitiesForType("video/avc").colorFormats;
                            supportsSurface = ArraysKt.contains(colorFormats, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                        } catch (IllegalArgumentException ignored) {
                        }
                        if (supportsSurface) {

                            break;
                        }
                        // Only the first video/avc entry of an encoder is checked; if it lacks
                        // Surface support, the encoder is skipped.
                        continue codecLoop;
                    }
                    typeIndex++;
                }
                // Reached only from the break above, with fallback holding the matching encoder.
                break;
            }
            MediaCodecInfo fallbackCodec = (MediaCodecInfo) fallback;
            if (fallbackCodec != null) {
                codecs.add(AppUtils.buildCodecInfo("h264", "video/avc", fallbackCodec, false));
            }
        }
        CameraManager cameraManager = context.getSystemService(CameraManager.class);
        ArrayList cameraList = new ArrayList();
        Iterable cameraIds;
        // If listing camera ids throws, probing continues with no cameras and the codec list is
        // still returned.
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            cameraIds = ArraysKt.asList(cameraIdList);
        } catch (Exception e) {
            Log.e("CapabilityProbe", "cameraIdList failed", e);
            cameraIds = EmptyList.INSTANCE;
        }
        for (String cameraId : (Iterable<String>) cameraIds) {
            // A failure on one camera is logged and that camera skipped, so the rest are still
            // probed. A null result is dropped too.
            try {
                Intrinsics.checkNotNull(cameraManager);
                Intrinsics.checkNotNull(cameraId);
                CameraCaps caps = AppUtils.buildCameraInfo(cameraManager, cameraId, codecs);

                if (caps != null) {
                    cameraList.add(caps);
                }
            } catch (Exception e) {
                Log.w("CapabilityProbe", "skipping camera " + cameraId, e);
            }
        }
        // Cameras sharing a name get a running number appended
        HashMap counts = new HashMap();
        ArrayList namedCameras = new ArrayList(CollectionsKt.collectionSizeOrDefault(cameraList, 10));
        for (CameraCaps camera : (ArrayList<CameraCaps>) cameraList) {
            
            // The first camera with a name keeps it, and later ones get their count appended, e.g.
            // three cameras named Back become Back, Back 2 and Back 3.
            Integer count = (Integer) counts.get(camera.name);
            int occurrence = (count != null ? count.intValue() : 0) + 1;
            counts.put(camera.name, Integer.valueOf(occurrence));
            if (occurrence > 1) {
                String uniqueName = camera.name + " " + occurrence;
                String id = camera.id;
                String facing = camera.facing;
                String lens = camera.lens;
                List presets = camera.presets;
                List modes = camera.modes;
                ControlCaps controlCaps = camera.controls;
                Rect activeArray = camera.activeArray;
                List aeFpsRanges = camera.aeFpsRanges;
                CameraCharacteristics cameraCharacteristics = camera.characteristics;
                // Only the name changes; every other field is copied into the new CameraCaps in
                // constructor order.
                camera = new CameraCaps(id, facing, lens, uniqueName, camera.focal35, camera.sensorOrientation, camera.logicalMulti, presets, modes, controlCaps, camera.timestampRealtime, activeArray, aeFpsRanges, cameraCharacteristics);
            }
            namedCameras.add(camera);
        }
        // namedCameras keeps the order of cameraList.
        return new DeviceCaps(namedCameras, codecs);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is not used, since each instance needs only owner.
        return new CapabilityProbe(owner, completion);
    }

    public CapabilityProbe(DeviceStatus owner, Continuation completion) {
        // Arity 2 matches the two arguments of invoke.
        super(2, completion);
        this.owner = owner;
    }
}
