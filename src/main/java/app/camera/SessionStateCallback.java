package app.camera;

import android.hardware.camera2.CameraCaptureSession;

import G2.h_2;

import v2.i_2;

/**
 * Hands a configured session, or an unsupported_mode error, to host.
 */
public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final h_2 host;
    public final CameraConfig config;

    public SessionStateCallback(h_2 host, CameraConfig config) {
        this.host = host;
        this.config = config;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        i_2.e("s", cameraCaptureSession);
        h_2 host = this.host;
        if (host.x()) {
            CameraConfig cameraConfig = this.config;
            // The message names the rejected mode, for example 1920x1080@60.
            host.r(i2.a_2.b(new CameraException("unsupported_mode", "La cámara rechazó la configuración " + cameraConfig.width + "x" + cameraConfig.height + "@" + cameraConfig.fps)));
        }
    }

    @Override
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        i_2.e("s", cameraCaptureSession);
        h_2 host = this.host;
        if (host.x()) {
            host.r(cameraCaptureSession);
        } else {
            // A session that host no longer accepts is closed rather than left open.
            cameraCaptureSession.close();
        }
    }
}
