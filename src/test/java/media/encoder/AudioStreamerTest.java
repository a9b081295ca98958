/*
 * Runs AudioStreamer's capture loop on its own thread against the silent microphone of
 * PhoneDevices and checks that the listener gets 960-byte frames with strictly rising timestamps
 * and that the input is named as the phone's microphone. The AudioRecord is built, started and
 * attached by hand before StreamTask drives the loop, which ends once running is cleared.
 */
package media.encoder;

import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import app.stream.StreamTask;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioStreamerTest {
    @Test
    public void microphoneFramesReachTheListenerWithRisingTimestamps() throws Exception {
        devices.PhoneDevices.install(RuntimeEnvironment.getApplication());
        List<Long> stamps = new ArrayList<>();
        AudioStreamer audio = new AudioStreamer(RuntimeEnvironment.getApplication(), false, (data, length, ptsUs) -> {
            // 960 bytes are 480 samples of 16-bit mono, 10 ms at 48 kHz.
            assertEquals(960, length);
            // The listener runs on the capture thread, so additions to the list are synchronized
            // on it.
            synchronized (stamps) { stamps.add(ptsUs); }
        });
        // Started as StreamEngine.startStream starts it.
        int minBuffer = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 48000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 3840));
        record.startRecording();
        audio.audioRecord = record;
        audio.selectInputDevice();
        audio.running = true;
        Thread thread = new Thread(new StreamTask(audio, 2, record), "pcam-audio");
        thread.start();
        // Waits up to 5 s for five frames.
        for (long end = System.currentTimeMillis() + 5000; stamps.size() < 5 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        audio.running = false;
        thread.join(2000);

        assertTrue(stamps.size() >= 5);
        for (int i = 1; i < stamps.size(); i++) assertTrue(stamps.get(i) > stamps.get(i - 1));
        assertEquals("Micrófono del teléfono", audio.inputName);
    }
}
