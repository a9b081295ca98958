/*
 * Drives one MediaCodec video encoder that is fed through an input Surface. configure builds a
 * ranked list of formats from the encoder's capabilities and the request, starts the first one the
 * codec accepts, and records its EffectiveConfig. EncoderCallback then handles output on a
 * dedicated handler thread, feeding frames to the FrameSink and codec-config data to updateCsd.
 * requestKeyframe and setBitrate adjust a running codec, and releaseCodec stops the codec and ends
 * the thread. The running flag is shared with the callback and gates output, errors and runtime
 * changes.
 */
package media.encoder;

import app.camera.EncoderCaps;

import app.stream2.FrameSink;
import app.stream2.StreamEngine;

import pcam.pairing.PcSession;

import kotlin.ranges.RangesKt;

import kotlin.collections.ArraysKt;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class VideoEncoder {

    public final EncoderCaps caps;

    public final FrameSink sink;

    /**
     * Codec callbacks are delivered on this thread through handler.
     */
    public final HandlerThread thread;
    public final android.os.Handler handler;

    public final EncoderCallback codecCallback;

    /**
     * Set only after a configure attempt succeeds, and cleared by releaseCodec.
     */
    public MediaCodec codec;

    /**
     * The Surface that frames are drawn into. It belongs to the codec that created it.
     */
    public Surface inputSurface;

    /**
     * Latest codec-specific data after AV1 header stripping. It is null until the codec first
     * reports some.
     */
    public byte[] csd;

    public volatile long frameCount;

    public EffectiveConfig effective;
    /**
     * Set just before the codec starts and cleared on failure or release. The callback drops
     * output while it is false.
     */
    public volatile boolean running;

    public VideoEncoder(EncoderCaps encoderCaps, FrameSink frameSink) {
        Intrinsics.checkNotNullParameter(frameSink, "callback");
        this.caps = encoderCaps;
        this.sink = frameSink;
        HandlerThread handlerThread = new HandlerThread("pcam-encoder", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        handlerThread.start();
        this.thread = handlerThread;
        this.handler = new android.os.Handler(handlerThread.getLooper());
        this.codecCallback = new EncoderCallback(this);
    }

    /**
     * Stores new codec-config data and sends it at once when the engine is streaming with an open
     * control channel. Otherwise the data is only stored. Empty arrays and byte-identical repeats
     * are ignored, so the same config seen twice is sent once.
     */
    public static final void updateCsd(VideoEncoder videoEncoder, byte[] newCsd) {
        videoEncoder.getClass();
        if (newCsd.length == 0) {
            return;
        }
        byte[] previous = videoEncoder.csd;
        if (previous != null && Arrays.equals(previous, newCsd)) {
            return;
        }
        videoEncoder.csd = newCsd;
        FrameSink frameSink = videoEncoder.sink;
        frameSink.getClass();
        StreamEngine streamEngine = frameSink.engine;
        if (streamEngine.streaming) {
            PcSession pcSession = streamEngine.controlChannel;
            if (pcSession == null) {
                return;
            }
            streamEngine.sendCodecConfig(pcSession, newCsd);
        }
    }

    // Drops the 4-byte header in front of AV1 codec config data that starts with 0x81.
    public static final byte[] stripAv1Header(VideoEncoder videoEncoder, byte[] data) {
        // Example: a 10-byte array beginning 0x81 from an "av1" encoder comes back as its last 6
        // bytes. A 4-byte array, or any non-AV1 data, is returned unchanged.
        if (Intrinsics.areEqual(videoEncoder.caps.codec, "av1") && data.length > 4) {
            if ((data[0] & 255) == 129) {
                return ArraysKt.copyOfRange(data, 4, data.length);
            }
        }
        return data;
    }

    /**
     * Picks settings from the request and the encoder's capabilities, then tries each candidate
     * format on a fresh codec until one configures and starts. Throws EncoderException if the
     * codec cannot be created or if every attempt is rejected.
     */
    public final void configure(EncodeRequest encodeRequest) {
        EncoderCaps encoderCaps = this.caps;
        MediaCodecInfo.CodecCapabilities capabilitiesForType = encoderCaps.info.getCapabilitiesForType(encoderCaps.mime);
        MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilitiesForType.getEncoderCapabilities();
        int requestedBitrate = encodeRequest.bitrate;
        MediaCodecInfo.VideoCapabilities videoCapabilities = encoderCaps.info.getCapabilitiesForType(encoderCaps.mime).getVideoCapabilities();
        Intrinsics.checkNotNullExpressionValue(videoCapabilities, "getVideoCapabilities(...)");
        Comparable lower = videoCapabilities.getBitrateRange().getLower();
        Intrinsics.checkNotNullExpressionValue(lower, "getLower(...)");
        int minBitrate = ((Number) lower).intValue();
        MediaCodecInfo.VideoCapabilities upperCapabilities = encoderCaps.info.getCapabilitiesForType(encoderCaps.mime).getVideoCapabilities();
        Intrinsics.checkNotNullExpressionValue(upperCapabilities, "getVideoCapabilities(...)");
        Comparable upper = upperCapabilities.getBitrateRange().getUpper();
        Intrinsics.checkNotNullExpressionValue(upper, "getUpper(...)");
        // The bitrate is clamped to the encoder's advertised range, so a 50 Mb/s request against a
        // 20 Mb/s upper bound becomes 20 Mb/s. Every attempt uses this clamped value.
        int bitrate = RangesKt.coerceIn(requestedBitrate, minBitrate, ((Number) upper).intValue());
        boolean cbrRequested = encodeRequest.bitrateMode.equals("cbr");
        boolean cbrSupported = encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        boolean vbrSupported = encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        // CBR is used only when it is both requested and supported. Otherwise the order is VBR if
        // supported, then CBR, then null, which leaves the mode key unset. Example: "cbr"
        // requested on an encoder that supports only VBR gives "vbr".
        String bitrateMode = (cbrRequested && cbrSupported) ? "cbr" : vbrSupported ? "vbr" : cbrSupported ? "cbr" : null;
        MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilitiesForType.profileLevels;
        Intrinsics.checkNotNullExpressionValue(profileLevels, "profileLevels");
        List levels = ArraysKt.toList(profileLevels);
        String codecName = encoderCaps.codec;
        boolean tenBitRequested = encodeRequest.tenBit;
        // HEVC uses Main10 with Main as fallback when 10-bit is requested and listed, and
        // otherwise Main alone. AV1 on API 29 and above does the same with Main10 and Main8. Below
        // API 29, AV1 uses profile value 0 with no fallback. Any other codec takes High with Main
        // as fallback, else Main with Baseline as fallback, else Baseline alone.
        ProfileChoice profileChoice = Intrinsics.areEqual(codecName, "hevc") ? (tenBitRequested && VideoEncoder.containsProfile(CodecProfileLevel.HEVCProfileMain10, levels)) ? new ProfileChoice(CodecProfileLevel.HEVCProfileMain10, "main10", CodecProfileLevel.HEVCProfileMain, "main") : new ProfileChoice(CodecProfileLevel.HEVCProfileMain, "main", null, null) : Intrinsics.areEqual(codecName, "av1") ? Build.VERSION.SDK_INT >= 29 ? (tenBitRequested && VideoEncoder.containsProfile(CodecProfileLevel.AV1ProfileMain10, levels)) ? new ProfileChoice(CodecProfileLevel.AV1ProfileMain10, "main10", CodecProfileLevel.AV1ProfileMain8, "main") : new ProfileChoice(CodecProfileLevel.AV1ProfileMain8, "main", null, null) : new ProfileChoice(0, "main", null, null) : VideoEncoder.containsProfile(CodecProfileLevel.AVCProfileHigh, levels) ? new ProfileChoice(CodecProfileLevel.AVCProfileHigh, "high", CodecProfileLevel.AVCProfileMain, "main") : VideoEncoder.containsProfile(CodecProfileLevel.AVCProfileMain, levels) ? new ProfileChoice(CodecProfileLevel.AVCProfileMain, "main", CodecProfileLevel.AVCProfileBaseline, "baseline") : new ProfileChoice(CodecProfileLevel.AVCProfileBaseline, "baseline", null, null);
        String profileName = profileChoice.profileName;
        // 10-bit stays on only if the chosen profile is actually main10, so a request the encoder
        // cannot honour produces 8-bit formats.
        boolean tenBit = tenBitRequested && profileName.equals("main10");

        // Configurations are tried in order, from the most specific to the codec's defaults.
        ArrayList attempts = new ArrayList();
        // Collects the advertised entries for the chosen profile to find its highest level.
        ArrayList matchingLevels = new ArrayList();
        int profile = profileChoice.profile;
        Iterator it = levels.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((MediaCodecInfo.CodecProfileLevel) next).profile == profile) {
                matchingLevels.add(next);
            }
        }
        Iterator levelIterator = matchingLevels.iterator();
        Integer maxLevel;
        if (!levelIterator.hasNext()) {
            maxLevel = null;
        } else {
            maxLevel = ((MediaCodecInfo.CodecProfileLevel) levelIterator.next()).level;
            while (levelIterator.hasNext()) {
                Integer level = ((MediaCodecInfo.CodecProfileLevel) levelIterator.next()).level;
                if (maxLevel.compareTo(level) < 0) {
                    maxLevel = level;
                }
            }
        }
        // The first attempt pins both the profile and its highest level, and it is added only when
        // the encoder lists that profile at all.
        if (maxLevel != null) {
            int levelValue = maxLevel.intValue();
            MediaFormat levelFormat = VideoEncoder.createFormat(encodeRequest, this, bitrate, bitrateMode, true, tenBit);
            levelFormat.setInteger("profile", profile);
            levelFormat.setInteger("level", levelValue);
            attempts.add(new CodecAttempt(levelFormat, new EffectiveConfig(bitrate, bitrateMode == null ? "vbr" : bitrateMode, profileName, tenBit, true)));
        }
        // The second attempt keeps the profile and low latency but lets the codec pick the level.
        MediaFormat profileFormat = VideoEncoder.createFormat(encodeRequest, this, bitrate, bitrateMode, true, tenBit);
        profileFormat.setInteger("profile", profile);
        attempts.add(new CodecAttempt(profileFormat, new EffectiveConfig(bitrate, bitrateMode == null ? "vbr" : bitrateMode, profileName, tenBit, true)));
        // From here on VBR is forced when supported, which affects only the fallback-profile
        // attempt.
        if (vbrSupported) {
            bitrateMode = "vbr";
        }
        Integer fallbackProfile = profileChoice.fallbackProfile;
        if (fallbackProfile != null) {
            String fallbackProfileName = profileChoice.fallbackProfileName;
            if (fallbackProfileName != null) {
                // The fallback attempt drops low latency and 10-bit.
                MediaFormat fallbackFormat = VideoEncoder.createFormat(encodeRequest, this, bitrate, bitrateMode, false, false);
                fallbackFormat.setInteger("profile", fallbackProfile.intValue());
                attempts.add(new CodecAttempt(fallbackFormat, new EffectiveConfig(bitrate, bitrateMode == null ? "vbr" : bitrateMode, fallbackProfileName, false, false)));
            }
        }
        // The last attempt sets neither profile nor bitrate mode, leaving both to the codec, and
        // is reported as "default" with "vbr".
        MediaFormat defaultFormat = VideoEncoder.createFormat(encodeRequest, this, bitrate, null, false, false);
        attempts.add(new CodecAttempt(defaultFormat, new EffectiveConfig(bitrate, "vbr", "default", false, false)));

        Iterator attemptIterator = attempts.iterator();
        int attemptIndex = 0;
        Exception lastError = null;
        while (attemptIterator.hasNext()) {
            int nextIndex = attemptIndex + 1;
            CodecAttempt codecAttempt = (CodecAttempt) attemptIterator.next();
            MediaCodec mediaCodec;
            try {
                // A new codec is created for each attempt. Failing to create one aborts configure
                // at once instead of trying the next format.
                mediaCodec = MediaCodec.createByCodecName(encoderCaps.name);
            } catch (Exception e) {
                String message = "No se pudo crear el codificador ".concat(encoderCaps.name);
                Intrinsics.checkNotNullParameter(message, "message");
                throw sneakyThrow(new EncoderException(message, e));
            }
            Intrinsics.checkNotNull(mediaCodec);
            try {
                // The callback must be set before configure, and the input Surface can only be
                // created after configure and before start.
                mediaCodec.setCallback(this.codecCallback, this.handler);
                mediaCodec.configure(codecAttempt.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.inputSurface = mediaCodec.createInputSurface();
                // running is raised before start so that output arriving right after start is not
                // dropped by the callback.
                this.running = true;
                mediaCodec.start();
                this.codec = mediaCodec;
                this.effective = codecAttempt.effective;
                Log.i("VideoEncoder", "encoder " + encoderCaps.name + " started with attempt #" + attemptIndex + ": " + codecAttempt.format);
                return;
            } catch (Exception e) {
                lastError = e;
                // A rejected attempt leaves no codec, Surface or running flag behind before the
                // next attempt.
                this.running = false;
                Log.w("VideoEncoder", "configure attempt #" + attemptIndex + " rejected: " + codecAttempt.format, lastError);
                try {
                    mediaCodec.release();
                } catch (Exception ignored) {
                }
                // The rejected attempt's input Surface goes with its codec.
                Surface failedSurface = this.inputSurface;
                if (failedSurface != null) {
                    failedSurface.release();
                    this.inputSurface = null;
                }
                attemptIndex = nextIndex;
            }
        }
        throw sneakyThrow(new EncoderException("El codificador rechazó todas las configuraciones", lastError));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final void releaseCodec() {
        // running drops first so the callback stops delivering before the codec is torn down.
        this.running = false;
        MediaCodec mediaCodec = this.codec;
        // The field is cleared before stopping, so requestKeyframe and setBitrate see no codec
        // from here on.
        this.codec = null;
        if (mediaCodec != null) {
            try {
                // stop and release are guarded separately, so a failing stop still lets release
                // run.
                mediaCodec.stop();
            } catch (Exception e) {
                Log.w("VideoEncoder", "stop", e);
            }
            try {
                mediaCodec.release();
            } catch (Exception e2) {
                Log.w("VideoEncoder", "release", e2);
            }
        }
        Surface surface = this.inputSurface;
        if (surface != null) {
            surface.release();
        }
        // quitSafely lets messages that are already due run before the looper ends. The
        // constructor is the only place this thread is started.
        this.thread.quitSafely();
    }

    /**
     * Asks the running codec for a sync frame. Does nothing before configure succeeds or after
     * release.
     */
    public final void requestKeyframe() {
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec == null || !this.running) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("request-sync", 0);
            mediaCodec.setParameters(bundle);
        } catch (IllegalStateException e) {
            Log.w("VideoEncoder", "requestKeyframe", e);
        }
    }

    /**
     * Changes the target bitrate of a running codec. Unlike configure, it neither clamps the value
     * to the encoder's range nor updates effective.
     */
    public final void setBitrate(int bitrate) {
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec == null || !this.running) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("video-bitrate", bitrate);
            mediaCodec.setParameters(bundle);
        } catch (IllegalStateException e) {
            Log.w("VideoEncoder", "setBitrate", e);
        }
    }

    /**
     * Builds one candidate format. The caller adds profile and level keys where an attempt needs
     * them.
     */
    public static final MediaFormat createFormat(EncodeRequest encodeRequest, VideoEncoder videoEncoder, int bitrate, String bitrateMode, boolean lowLatency, boolean tenBit) {
        int height = encodeRequest.height;
        int width = encodeRequest.width;
        EncoderCaps encoderCaps = videoEncoder.caps;
        MediaFormat format = MediaFormat.createVideoFormat(encoderCaps.mime, width, height);
        Intrinsics.checkNotNullExpressionValue(format, "createVideoFormat(...)");
        // COLOR_FormatSurface: frames are fed through the input Surface.
        format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger("bitrate", bitrate);
        int fps = encodeRequest.fps;
        format.setInteger("frame-rate", fps);
        // Example: a 0-second interval becomes 0.1, and 90 seconds becomes 60.
        format.setFloat("i-frame-interval", RangesKt.coerceIn((float) encodeRequest.keyframeIntervalSec, 0.1f, 60.0f));
        if (bitrateMode != null) {
            // A null mode leaves the key unset, so the codec uses its default. Any mode other than
            // "cbr" maps to VBR.
            format.setInteger("bitrate-mode", bitrateMode.equals("cbr") ? MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR : MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }
        format.setInteger("priority", 0);
        if (fps > 60) {
            format.setInteger("operating-rate", fps);
        }
        // On API 29 and above, B-frames are disabled and parameter sets are requested before each
        // IDR frame.
        if (Build.VERSION.SDK_INT >= 29) {
            format.setInteger("max-bframes", 0);
            format.setInteger("prepend-sps-pps-to-idr-frames", 1);
        }
        if (lowLatency) {
            format.setInteger("latency", 1);
        }
        // The three color keys are set only for 10-bit attempts.
        if (tenBit) {
            format.setInteger("color-standard", 6);
            format.setInteger("color-transfer", 7);
            format.setInteger("color-range", 2);
        }
        return format;
    }

    /**
     * Scans the list for any entry with the given profile. An empty list gives false.
     */
    public static final boolean containsProfile(int profile, List levels) {
        if (!levels.isEmpty()) {
            Iterator it = levels.iterator();
            while (it.hasNext()) {
                if (((MediaCodecInfo.CodecProfileLevel) it.next()).profile == profile) {
                    return true;
                }
            }
        }
        return false;
    }
}
