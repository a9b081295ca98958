package app.camera;

import android.hardware.camera2.CameraCaptureSession;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands a configured session, or an unsupported_mode error, to host.
 */
public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final CancellableContinuationImpl host;
    public final CameraConfig config;

    public SessionStateCallback(CancellableContinuationImpl host, CameraConfig config) {
        this.host = host;
        this.config = config;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        CancellableContinuationImpl host = this.host;
        if (host.isActive()) {
            CameraConfig cameraConfig = this.config;
            // The message names the rejected mode, for example 1920x1080@60.
            host.resumeWith(ResultKt.createFailure(new CameraException("unsupported_mode", "La cámara rechazó la configuración " + cameraConfig.width + "x" + cameraConfig.height + "@" + cameraConfig.fps)));
        }
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "s");
        CancellableContinuationImpl host = this.host;
        if (host.isActive()) {
            host.resumeWith(cameraCaptureSession);
        } else {
            // A session that host no longer accepts is closed rather than left open.
            cameraCaptureSession.close();
        }
    }
}
