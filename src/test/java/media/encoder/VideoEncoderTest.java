/*
 * Configures a VideoEncoder on the H.264 encoder that PhoneDevices registers with a request for
 * 10-bit, and checks that it settles on 8-bit High profile and writes no colour standard, transfer
 * or range keys into the codec's input format. The camera capabilities come from
 * app.components.fetchCameraInfo run through runBlocking; a StreamEngine on a built but not
 * created StreamingService supplies the frame sink. The finally block releases the codec and shuts
 * the engine down even when an assertion fails.
 */
package media.encoder;

import static org.junit.Assert.*;

import android.media.MediaFormat;
import app.camera.DeviceCaps;
import app.stream2.StreamEngine;
import com.torbevio.app.PhoneCamApp;
import com.torbevio.app.service.StreamingService;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {
    @Test
    public void tenBitAskedOnH264GetsNoHdrColourTags() throws Exception {
        PhoneCamApp app = (PhoneCamApp) RuntimeEnvironment.getApplication();
        devices.PhoneDevices.install(app);
        // runBlocking lets Java call the suspend function, passing its continuation c.
        DeviceCaps caps = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> app.components.fetchCameraInfo(c));
        StreamEngine engine = new StreamEngine(app, app.components, Robolectric.buildService(StreamingService.class).get());
        VideoEncoder encoder = new VideoEncoder(caps.findEncoder("h264"), engine.getFrameSink());
        try {
            encoder.configure(new EncodeRequest(1920, 1080, 30, 8_000_000, "vbr", 2.0, true));
            // The input format shows the keys configure actually set on the codec.
            MediaFormat format = encoder.codec.getInputFormat();
            assertEquals("high", encoder.effective.profile);
            assertFalse(encoder.effective.tenBit);
            assertFalse(format.containsKey(MediaFormat.KEY_COLOR_STANDARD));
            assertFalse(format.containsKey(MediaFormat.KEY_COLOR_TRANSFER));
            assertFalse(format.containsKey(MediaFormat.KEY_COLOR_RANGE));
        } finally {
            encoder.releaseCodec();
            engine.shutdown();
        }
    }
}
