/*
 * Runs on each completed capture and writes into fields of the shared CameraStreamer. resultCount
 * advances on every call, and on sampled results measured, colorGains and colorTransform are
 * replaced. The streamer holds all of this state; the callback keeps nothing of its own beyond the
 * streamer reference.
 */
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
        // Post-increment, so results 0, 8, 16 … are sampled. After overflow, count & 7 still cycles
        // every eight.
        int count = cameraStreamer.resultCount;
        cameraStreamer.resultCount = count + 1;
        if ((count & 7) != 0) {
            return;
        }
        CaptureResult.Key isoKey = CaptureResult.SENSOR_SENSITIVITY;
        Object isoValue = totalCaptureResult.get(isoKey);
        // A missing or differently typed value becomes null, so Measured may hold null for any of
        // its three readings.
        Integer iso = isoValue instanceof Integer ? (Integer) isoValue : null;
        CaptureResult.Key exposureKey = CaptureResult.SENSOR_EXPOSURE_TIME;
        Object exposureValue = totalCaptureResult.get(exposureKey);
        Long exposureTimeNs = exposureValue instanceof Long ? (Long) exposureValue : null;
        CaptureResult.Key focusKey = CaptureResult.LENS_FOCUS_DISTANCE;
        Object focusValue = totalCaptureResult.get(focusKey);
        Float focusDistance = focusValue instanceof Float ? (Float) focusValue : null;
        // The whole Measured object is replaced on each sample, so a reading missing from this
        // result clears the previous one.
        cameraStreamer.measured = new Measured(iso, exposureTimeNs, focusDistance);
        Integer awbMode = (Integer) totalCaptureResult.get(CaptureResult.CONTROL_AWB_MODE);
        // AWB mode 0 is CONTROL_AWB_MODE_OFF. A result that reports no AWB mode is treated as not
        // off.
        if (awbMode == null || awbMode.intValue() != 0) {
            RggbChannelVector rggbChannelVector = (RggbChannelVector) totalCaptureResult.get(CaptureResult.COLOR_CORRECTION_GAINS);
            // Gains and transform are overwritten only when present. When a result omits one, or
            // AWB is off, the last reported value stays in place.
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
