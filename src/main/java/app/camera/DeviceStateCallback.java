/*
 * Routes CameraDevice state events to one of two places. While the coroutine continuation waiting
 * for the camera to open is active, onOpened resumes it with the device and onDisconnected or
 * onError resume it with a CameraException. After that, a failing device that is still the
 * streamer's current one is dropped from the streamer together with its capture session, and the
 * failure is reported through the streamer's sink.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.ResultKt;
import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceStateCallback extends CameraDevice.StateCallback {
    public final CancellableContinuationImpl continuation;
    public final CameraStreamer streamer;

    public DeviceStateCallback(CancellableContinuationImpl continuation, CameraStreamer streamer) {
        this.continuation = continuation;
        this.streamer = streamer;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        // The device is closed before either path runs, so neither the waiting caller nor the
        // streamer is handed a live device from this event.
        cameraDevice.close();
        CancellableContinuationImpl continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(new CameraException("camera_busy", "La cámara está siendo usada por otra aplicación")));
            return;
        }
        // Once continuation.isActive() is false, only the streamer's current device is cleared and reported;
        // events for any other device are ignored.
        CameraStreamer cameraStreamer = this.streamer;
        if (cameraDevice.equals(cameraStreamer.cameraDevice)) {
            cameraStreamer.cameraDevice = null;
            cameraStreamer.captureSession = null;
            cameraStreamer.sink.sendError("camera_busy", "Otra aplicación tomó la cámara");
        }
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        Pair codeAndMessage;
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        cameraDevice.close();
        // 1 and 2 mean the camera is in use, 3 means it is disabled by policy.
        if (error == ERROR_CAMERA_IN_USE || error == ERROR_MAX_CAMERAS_IN_USE) {
            codeAndMessage = new Pair("camera_busy", "La cámara está siendo usada por otra aplicación");
        } else if (error != ERROR_CAMERA_DISABLED) {
            codeAndMessage = new Pair("camera_busy", "Error de la cámara (" + error + ")");
        } else {
            codeAndMessage = new Pair("permission", "La cámara está deshabilitada por una política del dispositivo");
        }
        String code = (String) codeAndMessage.getFirst();
        String message = (String) codeAndMessage.getSecond();
        CancellableContinuationImpl continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(ResultKt.createFailure(new CameraException(code, message)));
            return;
        }
        CameraStreamer cameraStreamer = this.streamer;
        if (cameraDevice.equals(cameraStreamer.cameraDevice)) {
            // Both references are cleared before the error is sent, so the streamer holds neither
            // a device nor a session when the error goes out.
            cameraStreamer.cameraDevice = null;
            cameraStreamer.captureSession = null;
            cameraStreamer.sink.sendError(code, message);
        }
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        CancellableContinuationImpl continuation = this.continuation;
        if (continuation.isActive()) {
            continuation.resumeWith(cameraDevice);
        } else {
            // A device the continuation no longer accepts is closed at once.
            cameraDevice.close();
        }
    }
}
