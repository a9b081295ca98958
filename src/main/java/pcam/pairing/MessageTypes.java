/*
 * Lists the record type numbers the protocol knows and turns a type number into a readable name
 * for logs and toString output.
 */
package pcam.pairing;

import java.util.Set;

import kotlin.collections.SetsKt;

public abstract class MessageTypes {
    /**
     * This set holds 30 numbers, the same 30 that typeName maps to names.
     */
    public static final Set<Integer> knownTypes = SetsKt.setOf(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 16, 17, 32, 33, 34, 35, 36, 37, 38, 39, 48, 49, 50, 64, 65, 66, 80, 81, 96});

    /** The PC's types that the session reader hands to StreamEngine.handleMessage. */
    public static final Set<Integer> forwarded = SetsKt.setOf(new Integer[]{17, 32, 33, 36, 38, 39, 81});

    public static String typeName(int type) {
        // Each "type != n" test pairs with the label counted from the end of the chain, so 1 gives
        // HELLO, 96 gives BYE and 38 gives REQUEST_KEYFRAME. Any other value is printed as
        // two-digit hex, for example 200 as "0xC8".
        return type != 1 ? type != 2 ? type != 3 ? type != 4 ? type != 5 ? type != 6 ? type != 7 ? type != 8 ? type != 9 ? type != 10 ? type != 11 ? type != 16 ? type != 17 ? type != 80 ? type != 81 ? type != 96 ? type != 32 ? type != 33 ? type != 34 ? type != 35 ? type != 36 ? type != 37 ? type != 38 ? type != 39 ? type != 48 ? type != 49 ? type != 50 ? type != 64 ? type != 65 ? type != 66 ? String.format("0x%02X", type) : "FEEDBACK" : "PONG" : "PING" : "AUDIO_FRAME" : "VIDEO_FRAME" : "VIDEO_CONFIG" : "SET_BITRATE" : "REQUEST_KEYFRAME" : "CONTROL_STATE" : "SET_CONTROL" : "STREAM_STOPPED" : "STREAM_STARTED" : "STOP_STREAM" : "START_STREAM" : "BYE" : "ERROR" : "STATUS" : "PC_INFO" : "DEVICE_INFO" : "QR_PROOF" : "QR_KEY" : "PAIR_OK" : "PAIR_CONFIRM" : "PAIR_REVEAL" : "PAIR_KEY" : "PAIR_COMMIT" : "AUTH_OK" : "AUTH_PROOF" : "AUTH_CHALLENGE" : "HELLO";
    }
}
