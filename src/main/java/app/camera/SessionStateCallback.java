/*
 * Completes a coroutine continuation with the result of configuring a capture session. The
 * CameraConfig is used only to word the failure message.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands a configured session, or an unsupported_mode error, to the continuation.
 */
public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final CancellableContinuationImpl continuation;
    public final CameraConfig config;

    public SessionStateCallback(CancellableContinuationImpl continuation, CameraConfig config) {
        this.continuation = continuation;
        this.config = config;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        CancellableContinuationImpl continuation = this.continuation;
        if (continuation.isActive()) {
            CameraConfig cameraConfig = this.config;
            // Example: a config of 3840x2160 at 60 fps gives the message La cámara rechazó la
            // configuración 3840x2160@60. When the continuation is no longer active, the failure
            // is dropped and nothing else happens.
            continuation.resumeWith(ResultKt.createFailure(new CameraException("unsupported_mode", "La cámara rechazó la configuración " + cameraConfig.width + "x" + cameraConfig.height + "@" + cameraConfig.fps)));
        }
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        CancellableContinuationImpl continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(cameraCaptureSession);
        } else {
            // A session the continuation no longer accepts is closed rather than left open.
            cameraCaptureSession.close();
        }
    }
}
