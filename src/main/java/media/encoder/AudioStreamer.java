/*
 * Chooses which physical microphone an AudioRecord should prefer and keeps a readable label for
 * that choice. selectInputDevice does nothing until audioRecord is assigned. After that, each call
 * rescans the inputs, prefers a USB input, then a wired headset, then none, passes the choice to
 * the recorder and stores the label in inputName. AudioDeviceListener calls it on every device
 * change. inputName is volatile, so a write made there is seen by other threads.
 */
package media.encoder;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.util.Log;

import audio.AudioInputListener;

import kotlin.jvm.internal.Intrinsics;

public final class AudioStreamer {

    public final AudioManager audioManager;

    public final AudioInputListener listener;

    public final AudioDeviceListener deviceCallback;

    public final boolean enabled;

    public AudioRecord audioRecord;

    public Thread thread;

    public volatile boolean running;

    public volatile String inputName;

    public AudioStreamer(Context context, boolean enabled, AudioInputListener listener) {
        this.enabled = enabled;
        this.listener = listener;
        this.audioManager = context.getSystemService(AudioManager.class);
        // Starts with the built-in phone microphone label, which is the same label used when no
        // external input is found.
        this.inputName = "Micrófono del teléfono";
        this.deviceCallback = new AudioDeviceListener(this);
    }

    public final void selectInputDevice() {
        AudioRecord audioRecord = this.audioRecord;
        if (audioRecord == null) {
            return;
        }
        AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        Intrinsics.checkNotNull(devices);
        // Prefer a USB input, then fall back to a wired headset.
        AudioDeviceInfo selected = null;
        int length = devices.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            AudioDeviceInfo candidate = devices[i];
            // The first USB device or USB headset in the list wins, so list order decides between
            // several.
            if (candidate.getType() != AudioDeviceInfo.TYPE_USB_DEVICE && candidate.getType() != AudioDeviceInfo.TYPE_USB_HEADSET) {
                i++;
            } else {
                selected = candidate;
                break;
            }
        }
        if (selected == null) {
            int wiredLength = devices.length;
            int j = 0;
            while (true) {
                if (j >= wiredLength) {
                    break;
                }
                AudioDeviceInfo candidate = devices[j];
                if (candidate.getType() != AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    j++;
                } else {
                    selected = candidate;
                    break;
                }
            }
        }
        boolean accepted = false;
        try {
            // accepted stays false if the recorder throws IllegalStateException. A null selected
            // asks the recorder to drop any preference and use default routing.
            accepted = audioRecord.setPreferredDevice(selected);
        } catch (IllegalStateException ignored) {
        }
        // Label example: a wired headset whose product name is H becomes "H (cable)", while any
        // USB pick gets " (USB)".
        this.inputName = selected == null ? "Micrófono del teléfono" : selected.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ? selected.getProductName() + " (cable)" : selected.getProductName() + " (USB)";
        StringBuilder sb = new StringBuilder("audio input: ");
        sb.append(this.inputName);
        sb.append(" (preferred=");
        // The log shows null for the preferred id when no external device was picked.
        sb.append(selected != null ? Integer.valueOf(selected.getId()) : null);
        sb.append(", accepted=");
        sb.append(accepted);
        sb.append(")");
        Log.i("AudioStreamer", sb.toString());
    }
}
