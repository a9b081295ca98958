package pcam.pairing;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class MessageTypes {
    /**
     * Keep this set in step with typeName whenever a type code is added or removed.
     */
    public static final Set<Integer> knownTypes = SetsKt.setOf(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 16, 17, 32, 33, 34, 35, 36, 37, 38, 39, 48, 49, 50, 64, 65, 66, 80, 81, 96});

    /** The PC's types that the session reader hands to StreamEngine.handleMessage. */
    public static final Set<Integer> forwarded = SetsKt.setOf(new Integer[]{17, 32, 33, 36, 38, 39, 81});

    public static String typeName(int i) {
        // Codes without a name print as two hex digits. For example, 200 prints as "0xC8".
        return i != 1 ? i != 2 ? i != 3 ? i != 4 ? i != 5 ? i != 6 ? i != 7 ? i != 8 ? i != 9 ? i != 10 ? i != 11 ? i != 16 ? i != 17 ? i != 80 ? i != 81 ? i != 96 ? i != 32 ? i != 33 ? i != 34 ? i != 35 ? i != 36 ? i != 37 ? i != 38 ? i != 39 ? i != 48 ? i != 49 ? i != 50 ? i != 64 ? i != 65 ? i != 66 ? String.format("0x%02X", i) : "FEEDBACK" : "PONG" : "PING" : "AUDIO_FRAME" : "VIDEO_FRAME" : "VIDEO_CONFIG" : "SET_BITRATE" : "REQUEST_KEYFRAME" : "CONTROL_STATE" : "SET_CONTROL" : "STREAM_STOPPED" : "STREAM_STARTED" : "STOP_STREAM" : "START_STREAM" : "BYE" : "ERROR" : "STATUS" : "PC_INFO" : "DEVICE_INFO" : "QR_PROOF" : "QR_KEY" : "PAIR_OK" : "PAIR_CONFIRM" : "PAIR_REVEAL" : "PAIR_KEY" : "PAIR_COMMIT" : "AUTH_OK" : "AUTH_PROOF" : "AUTH_CHALLENGE" : "HELLO";
    }
}
