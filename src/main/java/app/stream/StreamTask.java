/*
 * Runs one of several jobs chosen by kind, each casting target and arg to fixed types. Kind 1
 * detaches the preview surface from a CameraStreamer and then counts down a latch. Kind 2 is the
 * blocking audio read loop of an AudioStreamer, which delivers 960-byte buffers with timestamps.
 * Kind 4 refreshes a StreamingService notification.
 */
package app.stream;

import app.camera.CameraStreamer;
import app.stream2.StreamState;

import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.media.AudioRecord;
import android.media.AudioTimestamp;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import androidx.core.content.ContextCompat;

import com.torbevio.app.service.StreamingService;

import java.util.concurrent.CountDownLatch;

import media.encoder.AudioStreamer;

public final class StreamTask implements Runnable {
    /**
     * Chooses the job in run and fixes how target and arg are cast; a mismatched pairing fails
     * with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object arg;

    public StreamTask(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                CameraStreamer cameraStreamer = (CameraStreamer) this.target;
                try {
                    if (cameraStreamer.attachedSurface != null) {
                        cameraStreamer.attachedSurface = null;
                        CameraCaptureSession cameraCaptureSession = cameraStreamer.captureSession;
                        if (cameraCaptureSession != null) {
                            cameraCaptureSession.stopRepeating();
                        }
                        if (cameraStreamer.streaming) {
                            cameraStreamer.updateRepeatingRequest();
                        }
                    }
                } catch (Exception e) {
                    Log.w("CameraStreamer", "preview detach", e);
                }
                ((CountDownLatch) this.arg).countDown();
                return;
            case 2:
                AudioStreamer audioStreamer = (AudioStreamer) this.target;
                AudioRecord audioRecord = (AudioRecord) this.arg;
                // The loop runs on the calling thread for the whole stream, at urgent-audio
                // priority.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                byte[] buffer = new byte[960];
                AudioTimestamp audioTimestamp = new AudioTimestamp();
                // 1 selects TIMEBASE_BOOTTIME and 0 selects TIMEBASE_MONOTONIC, matching the clock
                // used by the fallback below.
                int timebase = audioStreamer.enabled ? 1 : 0;
                long frames = 0;
                try {
                    while (audioStreamer.running) {
                        int offset = 0;
                        // Short reads accumulate until the buffer is full, or until running is
                        // cleared.
                        while (offset < 960 && audioStreamer.running) {
                            int read = audioRecord.read(buffer, offset, 960 - offset, AudioRecord.READ_BLOCKING);
                            if (read < 0) {
                                Log.w("AudioStreamer", "AudioRecord.read error " + read);
                                return;
                            }
                            offset += read;
                        }
                        if (!audioStreamer.running) {
                            return;
                        }
                        // Each 960-byte buffer is counted as 480 frames. frames itself still marks
                        // the first frame of the buffer just read, and that is what the timestamp
                        // uses.
                        long nextFrames = frames + 480;
                        // Presentation time in microseconds: extrapolated from the record timestamp, else the clock minus 10 ms.
                        long timestampUs;
                        if (audioRecord.getTimestamp(audioTimestamp, timebase) == 0) {
                            // Extrapolates at 48000 frames per second from the reported frame
                            // position. Example: nanoTime 1,000,000,000 at framePosition 4320 with
                            // frames 4800 gives 1,000,000,000 + 480 × 1,000,000,000 / 48000 =
                            // 1,010,000,000 ns, which is 1,010,000 µs.
                            timestampUs = (audioTimestamp.nanoTime + ((frames - audioTimestamp.framePosition) * 1000000000) / 48000) / 1000;
                        } else {
                            timestampUs = (audioStreamer.enabled ? SystemClock.elapsedRealtimeNanos() : System.nanoTime()) / 1000 - 10000;
                        }
                        // The same array is passed on every call and refilled afterwards, so the
                        // listener must use or copy the bytes before it returns.
                        audioStreamer.listener.onFrame(buffer, 960, timestampUs);
                        frames = nextFrames;
                    }
                    return;
                } finally {
                    // Runs on every exit, including read errors and a cleared running flag. An
                    // IllegalStateException from stop is ignored so that release still runs.
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException unused) {
                    }
                    audioRecord.release();
                }
            case 4:
                StreamingService streamingService = (StreamingService) this.target;
                if (streamingService.foregroundStarted) {
                    StreamState status = (StreamState) this.arg;
                    // A state equal to the last one recorded is skipped, so repeated identical
                    // updates post nothing.
                    if (!status.equals(streamingService.postedState)) {
                        streamingService.postedState = status;
                        // From API 33, posting needs the POST_NOTIFICATIONS runtime permission.
                        // postedState is set even when the post is skipped.
                        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(streamingService, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            // Using the fixed id 42 replaces the service's existing notification
                            // instead of adding a new one.
                            streamingService.getSystemService(NotificationManager.class).notify(42, streamingService.buildNotification(status));
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
