package pcam.pairing;

import java.io.IOException;

/**
 * A checked IOException for records that are malformed, too large, too short or fail
 * authentication.
 */
public class RecordException extends IOException {

    public RecordException(String message, Throwable th) {
        super(message, th);
    }

    public RecordException(String message) {
        // This constructor records no cause.
        super(message, null);
    }
}
