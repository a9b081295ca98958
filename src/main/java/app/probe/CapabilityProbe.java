package app.probe;

import D2.k_2;
import D2.r_2;

import G2.x_2;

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

import i2.h_2;
import i2.w_2;

import j2.j_2;
import j2.l_2;
import j2.m_2;
import j2.s_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import o2.i_2;

import u2.e_2;

/**
 * Collects video encoders that accept surface input, plus camera capabilities, into one
 * DeviceCaps. Cameras with repeated names get numbered.
 */
public final class CapabilityProbe extends i_2 implements e_2 {
    @Override
    public final Object h(Object scope, Object completion) {
        return ((CapabilityProbe) k((x_2) scope, (m2.c_2) completion)).m(w_2.a);
    }

    public final DeviceStatus owner;

    @Override
    public final Object m(Object result) {

        i2.a_2.e(result);
        Context context = owner.app;
        MediaCodecList mediaCodecList = new MediaCodecList(0);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        v2.i_2.d("getCodecInfos(...)", codecInfos);
        ArrayList encoders = new ArrayList();
        for (MediaCodecInfo codecInfo : codecInfos) {
            
            // Only encoders are kept, so decoders never reach the codec lists below.
            if (codecInfo.isEncoder()) {
                
                encoders.add(codecInfo);
            }
        }
        ArrayList codecs = new ArrayList();
        // The formats are tried in this fixed order and each adds at most one entry. So codecs
        // lists h264, hevc and av1 in that order when they are present.
        for (h_2 codecPair : (List<h_2>) l_2.L(new h_2[]{new h_2("h264", "video/avc"), new h_2("hevc", "video/hevc"), new h_2("av1", "video/av01")})) {
            
            String codecName = (String) codecPair.d;
            String mimeType = (String) codecPair.e;
            ArrayList allList = new ArrayList();
            for (Object encoder : encoders) {
                Object candidate = encoder;
                String[] supportedTypes = ((MediaCodecInfo) candidate).getSupportedTypes();
                v2.i_2.d("getSupportedTypes(...)", supportedTypes);
                int length = supportedTypes.length;
                for (int i = 0; i < length; i++) {
                    String type = supportedTypes[i];
                    if (type != null ? type.equalsIgnoreCase(mimeType) : false) {
                        // On API 29 and later, alias entries are skipped because an alias names a
                        // codec that is already listed under its own name. isAlias does not exist
                        // on earlier releases.
                        if (Build.VERSION.SDK_INT < 29 || !((MediaCodecInfo) candidate).isAlias()) {
                            boolean supportsSurface = false;
                            // getCapabilitiesForType can throw IllegalArgumentException. Such a
                            // codec counts as lacking surface input and is left out.
                            try {
                                int[] colorFormats = ((MediaCodecInfo) candidate).getCapabilitiesForType(mimeType).colorFormats;
                                v2.i_2.d("colorFormats", colorFormats);
                                // 2130708361 is COLOR_FormatSurface
                                supportsSurface = j_2.M(2130708361, colorFormats);
                            } catch (IllegalArgumentException ignored) {
                            }
                            if (supportsSurface) {

                                allList.add(candidate);
                            }
                        }
                        // Stop at the first matching type so that a codec is added to allList at
                        // most once.
                        break;
                    }
                }
            }
            // Picks the first candidate that looks like hardware. If none does, selected ends up
            // null and this format is omitted, even when software encoders exist for it.
            Iterator it = allList.iterator();
            Object selected;
            while (true) {
                if (!it.hasNext()) {
                    selected = null;
                    break;
                }
                selected = it.next();
                MediaCodecInfo codec = (MediaCodecInfo) selected;
                v2.i_2.b(codec);
                if (Build.VERSION.SDK_INT >= 29) {
                    if (codec.isHardwareAccelerated() && !codec.isSoftwareOnly()) {
                        break;
                    }
                } else {
                    String name = codec.getName();
                    v2.i_2.d("getName(...)", name);
                    // Locale.ROOT keeps the prefix checks independent of the device locale, whose
                    // case rules can change letters such as I.
                    String lowerCase = name.toLowerCase(Locale.ROOT);
                    v2.i_2.d("toLowerCase(...)", lowerCase);
                    // Skip known software encoders
                    if (!r_2.A0(lowerCase, "omx.google.", false) && !r_2.A0(lowerCase, "c2.android.", false) && !k_2.D0(lowerCase, ".sw.") && !r_2.A0(lowerCase, "omx.ffmpeg", false) && !k_2.D0(lowerCase, "avcodec") && !r_2.A0(lowerCase, "c2.google.", false)) {
                        break;
                    }
                }
            }
            MediaCodecInfo hardwareCodec = (MediaCodecInfo) selected;
            if (hardwareCodec != null) {
                // The last argument is true for codecs chosen here and false for the fallback
                // below.
                codecs.add(AppUtils.buildCodecInfo(codecName, mimeType, hardwareCodec, true));
            }
        }
        // Reached only when none of the three formats found a hardware encoder. It takes the first
        // encoder in list order whose video/avc type accepts surface input, hardware or not. A
        // codec whose avc type lacks surface input is passed over at once.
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
                v2.i_2.d("getSupportedTypes(...)", supportedTypes);
                int typeCount = supportedTypes.length;
                int typeIndex = 0;
                while (true) {
                    if (typeIndex >= typeCount) {
                        continue codecLoop;
                    }
                    String type = supportedTypes[typeIndex];
                    if (type != null ? type.equalsIgnoreCase("video/avc") : false) {
                        boolean supportsSurface = false;
                        try {
                            int[] colorFormats = ((MediaCodecInfo) fallback).getCapabilitiesForType("video/avc").colorFormats;
                            v2.i_2.d("colorFormats", colorFormats);
                            supportsSurface = j_2.M(2130708361, colorFormats);
                        } catch (IllegalArgumentException ignored) {
                        }
                        if (supportsSurface) {

                            break;
                        }
                        continue codecLoop;
                    }
                    typeIndex++;
                }
                break;
            }
            MediaCodecInfo fallbackCodec = (MediaCodecInfo) fallback;
            if (fallbackCodec != null) {
                codecs.add(AppUtils.buildCodecInfo("h264", "video/avc", fallbackCodec, false));
            }
        }
        CameraManager systemService = context.getSystemService(CameraManager.class);
        ArrayList cameraList = new ArrayList();
        Iterable cameraIds;
        // A failure to list cameras is logged instead of aborting, so the codec results are still
        // returned.
        try {
            String[] cameraIdList = systemService.getCameraIdList();
            v2.i_2.d("getCameraIdList(...)", cameraIdList);
            cameraIds = j_2.Z(cameraIdList);
        } catch (Exception e) {
            Log.e("CapabilityProbe", "cameraIdList failed", e);
            cameraIds = s_2.d;
        }
        for (String cameraId : (Iterable<String>) cameraIds) {
            // An exception or a null result drops only that camera, and the remaining cameras are
            // still probed.
            try {
                v2.i_2.b(systemService);
                v2.i_2.b(cameraId);
                CameraCaps caps = AppUtils.buildCameraInfo(systemService, cameraId, codecs);

                if (caps != null) {
                    cameraList.add(caps);
                }
            } catch (Exception e) {
                Log.w("CapabilityProbe", "skipping camera " + cameraId, e);
            }
        }
        // Cameras sharing a name get a running number appended
        HashMap counts = new HashMap();
        // For example, Back, Back, Front, Back become Back, Back 2, Front, Back 3. The first
        // camera with each name keeps it, and the order is unchanged.
        ArrayList cameraCaps = new ArrayList(m_2.N(cameraList, 10));
        for (CameraCaps camera : (ArrayList<CameraCaps>) cameraList) {
            
            Integer count = (Integer) counts.get(camera.name);
            int occurrence = (count != null ? count.intValue() : 0) + 1;
            counts.put(camera.name, Integer.valueOf(occurrence));
            if (occurrence > 1) {
                String uniqueName = camera.name + " " + occurrence;
                String id = camera.id;
                String facing = camera.facing;
                String lensType = camera.lensType;
                v2.i_2.e("name", uniqueName);
                List previewSizes = camera.previewSizes;
                List fpsRanges = camera.fpsRanges;
                ControlCaps controlCaps = camera.controls;
                Rect activeArray = camera.activeArray;
                List physicalIds = camera.physicalIds;
                CameraCharacteristics cameraCharacteristics = camera.characteristics;
                // CameraCaps is rebuilt with every other field copied, so only the name differs.
                camera = new CameraCaps(id, facing, lensType, uniqueName, camera.orientation, camera.hardwareLevel, camera.hasFlash, previewSizes, fpsRanges, controlCaps, camera.pixelArray, activeArray, physicalIds, cameraCharacteristics);
            }
            cameraCaps.add(camera);
        }
        return new DeviceCaps(cameraCaps, codecs);
    }

    @Override
    public final m2.c_2 k(Object value, m2.c_2 completion) {
        return new CapabilityProbe(owner, completion);
    }

    public CapabilityProbe(DeviceStatus owner, m2.c_2 completion) {
        super(2, completion);
        this.owner = owner;
    }
}
