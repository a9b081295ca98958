/*
 * Re-runs the streamer's input selection whenever the platform reports audio devices added or
 * removed. The device arrays are only null-checked, because selection re-reads the full input
 * list.
 */
package media.encoder;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import kotlin.jvm.internal.Intrinsics;

public final class AudioDeviceListener extends AudioDeviceCallback {

    public final AudioStreamer streamer;

    public AudioDeviceListener(AudioStreamer audioStreamer) {
        this.streamer = audioStreamer;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
        Intrinsics.checkNotNullParameter(devices, "addedDevices");
        // The whole input list is rescanned, so removing the chosen device falls back to the next
        // best one.
        this.streamer.selectInputDevice();
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
        Intrinsics.checkNotNullParameter(devices, "removedDevices");
        this.streamer.selectInputDevice();
    }
}
