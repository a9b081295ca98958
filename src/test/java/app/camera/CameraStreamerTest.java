/*
 * Drives camera capture into the video encoder on Robolectric, the way the stream engine joins
 * them, and checks the encoder's format, the capture session and the repeating requests that zoom,
 * torch and focus produce. A shadow of the capture session keeps the last repeating request in a
 * static field, which the tests read after start and after each control update. Every test calls
 * start first, and close releases whatever start managed to create.
 */
package app.camera;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Range;

import app.stream2.StreamEngine;
import com.torbevio.app.service.StreamingService;
import com.torbevio.app.PhoneCamApp;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import media.encoder.EncodeRequest;
import media.encoder.VideoEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/** The camera and the encoder joined as StreamEngine.startStream joins them, on the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStreamerTest.RecordingSession.class)
public class CameraStreamerTest {
    /** Keeps the last repeating request the app set on a capture session. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Written on the camera thread and read on the test thread, hence volatile; static so the
         * test can read it without a handle on the shadow instance.
         */
        static volatile CaptureRequest repeating;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Only records the request and does not call the superclass implementation; 1 is
            // returned as the sequence id.
            repeating = request;
            return 1;
        }
    }

    private final PhoneCamApp app = (PhoneCamApp) RuntimeEnvironment.getApplication();
    private StreamEngine engine;
    private CameraStreamer streamer;
    private VideoEncoder encoder;
    private CameraCaps camera;

    /** As StreamEngine.startStream: the H.264 encoder at 1280x720, 15 fps, 4 Mbit/s, then camera 0 into its surface. */
    private void start() throws Exception {
        devices.PhoneDevices.install(app);
        Shadows.shadowOf(app).grantPermissions("android.permission.CAMERA");
        // runBlocking lets Java call the suspend function by passing the continuation c; camera 0
        // of the result is used throughout.
        DeviceCaps caps = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> app.components.fetchCameraInfo(c));
        camera = (CameraCaps) caps.cameras.get(0);
        engine = new StreamEngine(app, app.components, Robolectric.buildService(StreamingService.class).get());
        // The encoder writes its output to the engine's frame sink, and its inputSurface is what
        // openSession below is given as the camera target.
        encoder = new VideoEncoder(caps.findEncoder("h264"), engine.getFrameSink());
        encoder.configure(new EncodeRequest(1280, 720, 15, 4_000_000, "cbr", 2.0, false));
        streamer = engine.cameraStreamer;
        CameraConfig config = new CameraConfig(camera, 1280, 720, 15, false, false, false, null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                OpenCameraSessionKt.openSession(streamer, config, encoder.inputSurface, new ControlState(1.0, "continuous", false, 1), null, c));
        // Runs after openSession has returned, so a session exists when the controls are enabled.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> EnableControlsKt.enableControls(streamer, c));
    }

    @After
    public void close() {
        // Either is still null if start threw before creating it, so each is released only when
        // set.
        if (engine != null) engine.shutdown();
        if (encoder != null) encoder.releaseCodec();
    }

    @Test
    public void startOpensTheCameraAndConfiguresTheEncoderWithTheConfig() throws Exception {
        start();
        MediaFormat format = encoder.codec.getInputFormat();
        assertEquals(1280, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(720, format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(15, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(4_000_000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(4_000_000, encoder.effective.bitrate);

        assertEquals("0", streamer.cameraDevice.getId());
        assertNotNull(streamer.captureSession);
        assertSame(encoder.inputSurface, streamer.encoderSurface);
        // For the configured 15 fps the repeating request is expected to ask auto exposure for the
        // range 15 to 30.
        assertEquals(new Range<>(15, 30), RecordingSession.repeating.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
    }

    @Test
    public void zoomAndTorchChangeTheRepeatingRequestAndTheStateAndZoomIsHeldToTheRange() throws Exception {
        start();
        apply("{\"controls\":{\"zoomRatio\":2.0,\"torch\":true}}");
        assertEquals(2.0, streamer.controlState.zoomRatio, 0.0);
        assertTrue(streamer.controlState.torch);
        // The expected crop is a centred region of a 4000x3000 area with each side divided by the
        // zoom: at 2x it is 2000x1500, from (1000, 750) to (3000, 2250). Flash mode 2 is the torch
        // mode.
        assertEquals(new Rect(1000, 750, 3000, 2250), RecordingSession.repeating.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(Integer.valueOf(2), RecordingSession.repeating.get(CaptureRequest.FLASH_MODE));

        // 20 is past the camera's maximum and is expected to be held at 8: the crop becomes
        // 500x375, from 1750 to 2250 across and 1312.5 to 1687.5 down, truncated to 1312 and 1687.
        apply("{\"zoomRatio\":20}");
        assertEquals(8.0, streamer.controlState.zoomRatio, 0.0);
        assertEquals(new Rect(1750, 1312, 2250, 1687), RecordingSession.repeating.get(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void aFocusPointSetsTheAfRegionAndLaterControlsStillReachTheCamera() throws Exception {
        start();
        apply("{\"focusPoint\":{\"x\":0.2,\"y\":0.7}}");
        // The torch update comes after the focus update, so the two checks below together show
        // that it kept the focus region.
        apply("{\"torch\":true}");
        assertEquals(Integer.valueOf(2), RecordingSession.repeating.get(CaptureRequest.FLASH_MODE));
        // Quarter turn 0: (0.2, 0.7) of the 4000x2250 view, 10% of it around (800, 1950).
        assertArrayEquals(new MeteringRectangle[]{new MeteringRectangle(600, 1838, 400, 225, 999)},
                RecordingSession.repeating.get(CaptureRequest.CONTROL_AF_REGIONS));
    }

    /** As the engine handles SET_CONTROL: the update from the PC's JSON, applied on the camera thread. */
    private void apply(String json) throws Exception {
        // Remembered so the wait below can tell, by identity, when a new repeating request has
        // been set.
        CaptureRequest before = RecordingSession.repeating;
        // camera.controls supplies the limits the update is built against.
        Update update = streamer.controlState.toUpdate(JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(json)), camera.controls);
        streamer.applyUpdate(update);
        // Polls every 10 ms for up to 3 s for the camera thread to set a new request; on timeout
        // the loop just ends and the assertion below runs anyway.
        for (long end = System.currentTimeMillis() + 3000; RecordingSession.repeating == before && System.currentTimeMillis() < end; ) Thread.sleep(10);
        // Once applied, the streamer's state must equal the state the update carried.
        assertEquals(update.state, streamer.controlState);
    }
}
