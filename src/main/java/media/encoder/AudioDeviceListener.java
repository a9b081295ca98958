package media.encoder;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import v2.Intrinsics;

/**
 * Any device add or removal re-runs the streamer's input selection, so a newly attached USB or
 * wired mic is picked up and a removed one is dropped.
 */
public final class AudioDeviceListener extends AudioDeviceCallback {

    public final AudioStreamer streamer;

    public AudioDeviceListener(AudioStreamer audioStreamer) {
        this.streamer = audioStreamer;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
        Intrinsics.e("addedDevices", devices);
        this.streamer.selectInputDevice();
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
        Intrinsics.e("removedDevices", devices);
        this.streamer.selectInputDevice();
    }
}
