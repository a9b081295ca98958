package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.RggbChannelVector;

import kotlin.jvm.internal.Intrinsics;

/**
 * Samples every eighth capture result: sensitivity, exposure time and focus distance always,
 * and the colour-correction gains and transform only while AWB is not off.
 */
public final class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    public final CameraStreamer streamer;

    public CaptureResultCallback(CameraStreamer cameraStreamer) {
        this.streamer = cameraStreamer;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        Intrinsics.checkNotNullParameter(captureRequest, "request");
        Intrinsics.checkNotNullParameter(totalCaptureResult, "result");
        CameraStreamer cameraStreamer = this.streamer;
        // Post-increment, so results 0, 8, 16 … are sampled. After overflow, i & 7 still cycles
        // every eight.
        int i = cameraStreamer.resultCount;
        cameraStreamer.resultCount = i + 1;
        if ((i & 7) != 0) {
            return;
        }
        CaptureResult.Key key = CaptureResult.SENSOR_SENSITIVITY;
        Object obj = totalCaptureResult.get(key);
        // An absent or differently typed value becomes null instead of throwing.
        Integer num = obj instanceof Integer ? (Integer) obj : null;
        CaptureResult.Key key2 = CaptureResult.SENSOR_EXPOSURE_TIME;
        Object obj2 = totalCaptureResult.get(key2);
        Long l = obj2 instanceof Long ? (Long) obj2 : null;
        CaptureResult.Key key3 = CaptureResult.LENS_FOCUS_DISTANCE;
        Object obj3 = totalCaptureResult.get(key3);
        Float f = obj3 instanceof Float ? (Float) obj3 : null;
        // Replaced as a whole, so all three values come from the same result.
        cameraStreamer.captureResult = new Measured(num, l, f);
        Integer num2 = (Integer) totalCaptureResult.get(CaptureResult.CONTROL_AWB_MODE);
        // 0 is AWB mode OFF; a missing mode counts as not off. Gains or a transform absent from
        // the result keep their previous values.
        if (num2 == null || num2.intValue() != 0) {
            RggbChannelVector rggbChannelVector = (RggbChannelVector) totalCaptureResult.get(CaptureResult.COLOR_CORRECTION_GAINS);
            if (rggbChannelVector != null) {
                this.streamer.colorGains = rggbChannelVector;
            }
            ColorSpaceTransform colorSpaceTransform = (ColorSpaceTransform) totalCaptureResult.get(CaptureResult.COLOR_CORRECTION_TRANSFORM);
            if (colorSpaceTransform != null) {
                this.streamer.colorTransform = colorSpaceTransform;
            }
        }
    }
}
