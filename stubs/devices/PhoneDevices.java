// Stand-in for the phone's devices under Robolectric (not app code): a plain back and a front camera
// (ShadowCameraManager), hardware-flagged H.264/HEVC video encoders and an AAC audio encoder
// (ShadowMediaCodecList, ShadowMediaCodec), a silent microphone (ShadowAudioRecord) and a battery at 80 %
// charging over USB. Used by the start command and the tests; call install() inside the Robolectric
// environment. Robolectric's own MediaCodec shadow returns no input Surface and its PowerManager takes no
// thermal listener with an executor: src/test/resources/robolectric.properties registers InputSurfaceCodec
// (which also plays the camera drawing into that Surface) and ThermalPowerManager as shadows.
package devices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

public final class PhoneDevices {
    private PhoneDevices() {
    }

    /** Installs camera "0" (back) and "1" (front), the encoders, the microphone and the battery. */
    public static void install(Context context) {
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // Android keeps the battery's state as a sticky broadcast.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        ShadowCameraManager cameras = Shadow.extract(context.getSystemService(CameraManager.class));
        cameras.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90, 4.25f, 10.0f, true));
        cameras.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270, 4.0f, 0.0f, false));

        videoEncoder("c2.pcam.avc.encoder", MediaFormat.MIMETYPE_VIDEO_AVC,
                level(CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel51),
                level(CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCLevel51));
        videoEncoder("c2.pcam.hevc.encoder", MediaFormat.MIMETYPE_VIDEO_HEVC,
                level(CodecProfileLevel.HEVCProfileMain, CodecProfileLevel.HEVCMainTierLevel51));
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.pcam.aac.encoder").setIsEncoder(true).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true)
                        .setProfileLevels(new CodecProfileLevel[] {level(CodecProfileLevel.AACObjectLC, 0)})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder("c2.pcam.aac.encoder", passThrough());

        // Silence at the real pace: 16-bit mono at 48 kHz, so 960 bytes take 10 ms.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Every read gives zeros and blocks size/96 ms, at least 1, even when blocking is
                // false, so 960 bytes take 10 ms; a real AudioRecord returns captured samples and
                // in non-blocking mode returns at once.
                java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
                try {
                    Thread.sleep(Math.max(1, size / 96));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static CameraCharacteristics camera(int facing, int orientation, float focalLength, float minFocus, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {0});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080))
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720))
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480))
                .build());
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {focalLength});
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, minFocus);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {1});
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, minFocus > 0 ? new int[] {0, 1, 3} : new int[] {0});
        shadow.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {1, 2, 3, 5, 6});
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, minFocus > 0 ? 1 : 0);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8.0f);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, 1);
        return characteristics;
    }

    private static void videoEncoder(String name, String mime, CodecProfileLevel... levels) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name).setIsEncoder(true).setIsVendor(true).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(levels)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(name, passThrough());
    }

    private static CodecProfileLevel level(int profile, int level) {
        CodecProfileLevel profileLevel = new CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }

    private static ShadowMediaCodec.CodecConfig passThrough() {
        return new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
    }

    /**
     * MediaCodec shadow that also hands out an input Surface, as a hardware encoder does. While started with
     * that Surface, it plays the camera drawing into it: one made-up access unit per frame at the format's
     * frame rate goes through ShadowMediaCodec's own buffers to the callback, stamped in microseconds on the
     * monotonic clock. A key frame comes first, at each i-frame-interval and after request-sync. A frame for
     * which the app still holds the output buffer is dropped, as a busy encoder does.
     */
    @Implements(MediaCodec.class)
    public static class InputSurfaceCodec extends ShadowMediaCodec {
        private final BlockingQueue<Integer> freeInputs = new LinkedBlockingQueue<>();
        private volatile boolean surfaceInput;
        private volatile boolean syncRequested;
        private Thread camera;

        @Implementation
        protected Surface createInputSurface() {
            surfaceInput = true;
            // Nothing drawn into this Surface reaches the codec, whose frames come only from
            // drawFrames, whereas MediaCodec encodes what is drawn into its input Surface.
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        @Override
        protected void native_start() {
            super.native_start();
            if (!surfaceInput) {
                return;
            }
            freeInputs.clear();
            for (int index = 0; index < getBuffers(true).length; index++) {
                if (getBuffer(true, index) != null) {
                    freeInputs.add(index);
                }
            }
            MediaFormat format = getInputFormat();
            camera = new Thread(() -> drawFrames(format), "camera stand-in");
            camera.setDaemon(true);
            camera.start();
        }

        private void drawFrames(MediaFormat format) {
            int fps = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE, 30));
            long keyEvery = Math.max(1, Math.round(fps * format.getNumber(MediaFormat.KEY_I_FRAME_INTERVAL, 1f).floatValue()));
            long start = System.nanoTime();
            long sinceKey = keyEvery;
            try {
                for (long frame = 0; ; frame++) {
                    long wait = start + frame * 1_000_000_000L / fps - System.nanoTime();
                    if (wait > 0) {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    }
                    Integer index = freeInputs.poll();
                    if (index == null) {
                        continue;
                    }
                    boolean key = sinceKey >= keyEvery || syncRequested;
                    if (key) {
                        syncRequested = false;
                        sinceKey = 0;
                    }
                    sinceKey++;
                    // Each unit is 600 bytes for a key frame and 200 otherwise, filled with the
                    // frame number's low byte, not a compressed picture as a real encoder outputs.
                    byte[] unit = new byte[key ? 600 : 200];
                    Arrays.fill(unit, (byte) frame);
                    ByteBuffer input = getBuffer(true, index);
                    input.put(unit);
                    native_queueInputBuffer(index, 0, unit.length, System.nanoTime() / 1000,
                            key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Implementation
        @Override
        protected void releaseOutputBuffer(int index, boolean render) {
            super.releaseOutputBuffer(index, render);
            if (surfaceInput) {
                freeInputs.add(index);
            }
        }

        @Implementation
        protected void setParameters(String[] keys, Object[] values) {
            // Only a sync-frame request has an effect; other keys, such as a bitrate change that
            // MediaCodec applies to a running encoder, are ignored here.
            if (Arrays.asList(keys).contains(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME)) {
                syncRequested = true;
            }
        }

        @Implementation
        protected void native_stop() {
            Thread running = camera;
            camera = null;
            if (running != null) {
                running.interrupt();
                try {
                    running.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Implementation
        protected void native_release() {
            native_stop();
        }
    }

    /** PowerManager shadow that also takes a thermal listener with an executor; setCurrentThermalStatus notifies it. */
    @Implements(PowerManager.class)
    public static class ThermalPowerManager extends ShadowPowerManager {
        @Implementation
        protected void addThermalStatusListener(Executor executor, PowerManager.OnThermalStatusChangedListener listener) {
            // The executor is dropped: the listener is called as the overload without one calls
            // it, unlike PowerManager, which runs it on the given executor.
            addThermalStatusListener(listener);
        }
    }
}
