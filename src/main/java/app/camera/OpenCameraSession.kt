/*
 * Opens a camera and builds a capture session for an encoder surface, all under sessionLock so it
 * can't overlap other session work. It closes any previous camera, checks the CAMERA permission,
 * stores the config, surface and controls, and picks an FPS range. It then opens the device and
 * session through callback-based helpers. Streaming stays off until enableControls turns it on.
 */
package app.camera

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.util.Range
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.view.Surface
import androidx.core.content.ContextCompat
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal suspend fun CameraStreamer.openSession(
    config: CameraConfig,
    encoderSurface: Surface,
    controls: ControlState,
    previewSurface: Surface?,
) = sessionLock.withLock {
    // Runs before the permission check, so it happens even when that check throws.
    CameraStreamer.closeCamera(this)
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        throw CameraException("permission", "Permiso de cámara no concedido")
    }
    this@openSession.config = config
    this@openSession.encoderSurface = encoderSurface
    attachedSurface = null
    controlState = controls
    // When no high-speed range matches, a fixed range is used: for example, fps 120 gives
    // Range(120, 120).
    fpsRange = if (config.highSpeed) {
        config.caps.findHighSpeedFpsRange(config.width, config.height, config.fps)
            ?: Range(config.fps, config.fps)
    } else {
        config.caps.findAeFpsRange(config.fps)
    }

    val device = suspendCoroutineUninterceptedOrReturn<CameraDevice> { CameraStreamer.openCamera(this, config.caps.id, it) }
    cameraDevice = device
    // Once the device is open, a failed session setup releases it again.
    try {
        // The preview is deferred only for normal-speed sessions that set a preview size.
        val deferredPreview = config.previewSize != null && !config.highSpeed
        val session = try {
            createSession(device, deferredPreview)
        } catch (e: CameraException) {
            // Only an unsupported_mode rejection of the deferred setup is retried without preview;
            // other errors propagate.
            if (config.previewSize != null && !config.highSpeed && e.code == "unsupported_mode") {
                Log.w(TAG, "session with deferred preview rejected (${e.message}); streaming without preview")
                createSession(device, false)
            } else {
                throw e
            }
        }
        captureSession = session
    } catch (e: Exception) {
        CameraStreamer.closeCamera(this)
        throw e
    }
    // Cleared after setup, so controls reach the camera only once enableControls sets it again.
    streaming = false
    if (previewSurface != null) CameraStreamer.attachPreviewSurface(this, previewSurface)
}

private suspend fun CameraStreamer.createSession(device: CameraDevice, withPreview: Boolean) =
    suspendCoroutineUninterceptedOrReturn<CameraCaptureSession> { CameraStreamer.createSession(this, device, withPreview, it) }
