package app.camera;

import android.hardware.camera2.CameraDevice;

import G2.h_2;

import v2.i_2;

public final class DeviceStateCallback extends CameraDevice.StateCallback {
    public final h_2 host;
    public final CameraStreamer controller;

    public DeviceStateCallback(h_2 host, CameraStreamer controller) {
        this.host = host;
        this.controller = controller;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        i_2.e("camera", cameraDevice);
        // The device is closed first on every path.
        cameraDevice.close();
        h_2 host = this.host;
        if (host.x()) {
            host.r(i2.a_2.b(new CameraException("camera_busy", "La cámara está siendo usada por otra aplicación")));
            return;
        }
        // Once host.x() is false, only the streamer's current device is cleared and reported;
        // events for any other device are ignored.
        CameraStreamer cameraStreamer = this.controller;
        if (cameraDevice.equals(cameraStreamer.cameraDevice)) {
            cameraStreamer.cameraDevice = null;
            cameraStreamer.captureSession = null;
            cameraStreamer.settings.onError("camera_busy", "Otra aplicación tomó la cámara");
        }
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int i) {
        i2.h_2 codeAndMessage;
        i_2.e("camera", cameraDevice);
        cameraDevice.close();
        // 1 and 2 mean the camera is in use, 3 means it is disabled by policy.
        if (i == 1 || i == 2) {
            codeAndMessage = new i2.h_2("camera_busy", "La cámara está siendo usada por otra aplicación");
        } else if (i != 3) {
            // Unknown codes stay camera_busy and carry the number, as in "Error de la cámara (4)".
            codeAndMessage = new i2.h_2("camera_busy", "Error de la cámara (" + i + ")");
        } else {
            codeAndMessage = new i2.h_2("permission", "La cámara está deshabilitada por una política del dispositivo");
        }
        String str = (String) codeAndMessage.d;
        String str2 = (String) codeAndMessage.e;
        h_2 host = this.host;
        if (host.x()) {
            host.r(i2.a_2.b(new CameraException(str, str2)));
            return;
        }
        CameraStreamer cameraStreamer = this.controller;
        if (cameraDevice.equals(cameraStreamer.cameraDevice)) {
            cameraStreamer.cameraDevice = null;
            cameraStreamer.captureSession = null;
            cameraStreamer.settings.onError(str, str2);
        }
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        i_2.e("camera", cameraDevice);
        h_2 host = this.host;
        if (host.x()) {
            host.r(cameraDevice);
        } else {
            // A device that host no longer accepts is closed at once.
            cameraDevice.close();
        }
    }
}
