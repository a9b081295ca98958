package audio;

/**
 * Receives the microphone's PCM frames from AudioStreamer's read loop (StreamTask kind 2), on the
 * "pcam-audio" thread. The buffer is reused after the call returns, so it must be consumed or
 * copied before returning.
 */
public interface AudioInputListener {
    void onFrame(byte[] data, int length, long ptsUs);
}
