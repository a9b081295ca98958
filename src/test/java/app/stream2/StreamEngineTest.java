/*
 * Runs one full streaming session through StreamingService against PcStandIn on loopback: connect
 * and pairing, then start, key frames, audio, status, camera controls, bitrate feedback and stop.
 * The PC side is driven by text commands and observed through the lines it logs, which count and
 * awaitLine search. StreamStateHolder exposes both the state the service moves through and the
 * engine it created.
 */
package app.stream2;

import static com.torbevio.app.service.StreamingServiceTest.await;
import static com.torbevio.app.service.StreamingServiceTest.endService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.torbevio.app.service.StreamingService;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import pc.PcStandIn;
import pcam.pairing.BitrateController;

/** The media path of StreamEngine against the PC stand-in on 127.0.0.1, on the device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StreamEngineTest {
    private PcStandIn pc;
    private Path keys;
    private ServiceController<StreamingService> controller;

    @After
    public void tearDown() throws Exception {
        endService(controller);
        if (pc != null) pc.close();
        if (keys != null) Files.deleteIfExists(keys);
    }

    private int count(String text) {
        // Counts every logged line containing the text, so a repeated message is counted each
        // time.
        return (int) pc.lines().stream().filter(line -> line.contains(text)).count();
    }

    @Test(timeout = 20000)
    public void streamsAndFollowsThePcControlsFeedbackAndStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        devices.PhoneDevices.install(app);
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        keys = Files.createTempFile("pc-keys", ".properties");
        // Only a free temporary path is wanted, so the file is deleted and does not exist when the
        // PC side starts.
        Files.delete(keys);
        pc = new PcStandIn(0, keys, new PrintStream(new ByteArrayOutputStream())).start();
        Intent connect = new Intent(app, StreamingService.class).setAction("com.torbevio.app.CONNECT")
                .putExtra("hosts", new String[] {"127.0.0.1"}).putExtra("port", pc.port()).putExtra("mode", "SAS");
        // startCommand delivers the CONNECT intent with flags 0 and start id 1.
        controller = Robolectric.buildService(StreamingService.class, connect).create().startCommand(0, 1);
        assertTrue(await(() -> StreamStateHolder.state.getValue() instanceof PairedState));
        StreamEngine engine = StreamStateHolder.engine;
        // Passing true lets the state move on from PairedState to StatusState.
        engine.completeHandshake(true);
        assertTrue(await(() -> StreamStateHolder.state.getValue() instanceof StatusState));

        pc.command("start {\"width\":1280,\"height\":720,\"fps\":30,\"codec\":\"h264\",\"bitrate\":4000000,\"audio\":true,\"keyframeIntervalSec\":60.0}");
        assertTrue(pc.awaitLine("recv STREAM_STARTED", 5000).contains("\"audio\":true"));
        assertNotNull(pc.awaitLine("recv VIDEO_CONFIG", 5000));
        // The session's state without a config, which copy allows, can be a set element.
        assertTrue(new java.util.HashSet<>(java.util.List.of(RunningState.copy(engine.session, null, null, 2))).contains(RunningState.copy(engine.session, null, null, 2)));
        // VIDEO_FRAME: the first is a key frame, and REQUEST_KEYFRAME brings one long before the 60 s interval.
        assertTrue(pc.awaitLine("recv VIDEO_FRAME", 5000).endsWith("bytes key"));
        // Key frames so far; the keyframe command must add one well inside the 60 s interval set
        // at start.
        int keyFrames = count("bytes key");
        pc.command("keyframe");
        assertTrue(await(() -> count("bytes key") > keyFrames));
        assertNotNull(pc.awaitLine("recv AUDIO_FRAME", 5000));
        assertNotNull(pc.awaitLine("recv STATUS", 5000));
        assertTrue(await(() -> ((StatusState) StreamStateHolder.state.getValue()).status != null));

        // SET_CONTROL: a zoom in range is applied, one beyond the camera's 8x is held at 8x.
        pc.command("control {\"zoomRatio\":2.0}");
        // Each applied zoom must show up in a line the PC logs, 2.0 as sent and 50.0 as 8.0.
        assertNotNull(pc.awaitLine("\"zoomRatio\":2.0", 5000));
        pc.command("control {\"zoomRatio\":50.0}");
        assertNotNull(pc.awaitLine("\"zoomRatio\":8.0", 5000));

        // FEEDBACK: a latency jump lowers the bitrate; 4 s later it is raised toward the target again.
        BitrateController bitrate = engine.controlChannel.bitrateController;
        // Runs main looper tasks due within the next second before the base bitrate is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The latency jump from 20 to 200 ms is expected to cut the bitrate to 70 percent,
        // rounded: 4,000,000 would give 2,800,000.
        long lowered = Math.round(bitrate.currentBitrate * 0.7);
        pc.command("feedback {\"latencyMs\":20}");
        pc.command("feedback {\"latencyMs\":200}");
        assertTrue(await(() -> bitrate.currentBitrate == lowered));
        assertNotNull(pc.awaitLine("\"targetBitrate\":" + lowered, 5000));
        // After 4 more seconds of main looper time, the next feedback is expected to raise it by 8
        // percent: 2,800,000 would become 3,024,000.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        pc.command("feedback {\"latencyMs\":200}");
        assertTrue(await(() -> bitrate.currentBitrate == Math.round(lowered * 1.08)));

        // STOP_STREAM: answered by STREAM_STOPPED, and no more frames arrive.
        pc.command("stop");
        assertNotNull(pc.awaitLine("recv STREAM_STOPPED", 5000));
        // Frames received so far; after 300 ms the total must not have grown.
        int frames = count("recv AUDIO_FRAME") + count("recv VIDEO_FRAME");
        Thread.sleep(300);
        assertEquals(frames, count("recv AUDIO_FRAME") + count("recv VIDEO_FRAME"));
    }
}
