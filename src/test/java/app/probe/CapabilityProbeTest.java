/*
 * Checks the capabilities the app's components report after PhoneDevices.install: two cameras with
 * id, facing, name, orientation, modes and torch support, and two encoders with codec, name,
 * hardware flag and 10-bit support. The second test checks that a LensPreset without a lens can be
 * found in a HashSet.
 */
package app.probe;

import static org.junit.Assert.*;

import app.camera.CameraCaps;
import app.camera.CameraMode;
import app.camera.DeviceCaps;
import app.camera.EncoderCaps;
import app.camera.LensPreset;
import com.torbevio.app.PhoneCamApp;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CapabilityProbeTest {
    @Test
    public void listsTheCamerasWithTheirModesAndTheEncodersWithTheirProfiles() throws Exception {
        PhoneCamApp app = (PhoneCamApp) RuntimeEnvironment.getApplication();
        devices.PhoneDevices.install(app);
        // runBlocking calls the suspend fetchCameraInfo from Java, passing the continuation c.
        DeviceCaps caps = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> app.components.fetchCameraInfo(c));

        ArrayList<String> codecs = new ArrayList<>(List.of("h264", "hevc"));
        // Three sizes, each at 30 fps, with an empty second list and both codecs; both cameras
        // must offer exactly these, in this order.
        List<CameraMode> modes = List.of(new CameraMode(1920, 1080, List.of(30), List.of(), codecs),
                new CameraMode(1280, 720, List.of(30), List.of(), codecs), new CameraMode(640, 480, List.of(30), List.of(), codecs));
        assertEquals(2, caps.cameras.size());
        CameraCaps back = (CameraCaps) caps.cameras.get(0);
        CameraCaps front = (CameraCaps) caps.cameras.get(1);
        // Fields are compared as one list so a single assertion reports all of them on failure.
        assertEquals(List.of("0", "back", "Trasera principal", 90), List.of(back.id, back.facing, back.name, back.sensorOrientation));
        assertEquals(List.of("1", "front", "Frontal", 270), List.of(front.id, front.facing, front.name, front.sensorOrientation));
        assertEquals(modes, back.modes);
        assertEquals(modes, front.modes);
        assertTrue(back.controls.torch);
        assertFalse(front.controls.torch);

        assertEquals(2, caps.encoders.size());
        EncoderCaps h264 = (EncoderCaps) caps.encoders.get(0);
        EncoderCaps hevc = (EncoderCaps) caps.encoders.get(1);
        assertEquals(List.of("h264", "c2.pcam.avc.encoder", true), List.of(h264.codec, h264.name, h264.hw));
        // The HEVC stand-in offers Main only, so it is not listed as 10-bit.
        assertEquals(List.of("hevc", "c2.pcam.hevc.encoder", true, false), List.of(hevc.codec, hevc.name, hevc.hw, hevc.tenBit));
    }

    @Test
    public void aLensPresetWithoutLensCanBeASetElement() {
        // Two equal presets with a null lens must hash alike and compare equal, or contains would
        // return false.
        assertTrue(new java.util.HashSet<>(List.of(new LensPreset("1x", 1.0, null))).contains(new LensPreset("1x", 1.0, null)));
    }
}
