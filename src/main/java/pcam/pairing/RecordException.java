package pcam.pairing;

import java.io.IOException;

/**
 * Checked, so JSON and record-authentication failures both reach callers as IOException.
 */
public class ProtocolException2 extends IOException {

    public ProtocolException2(String message, Throwable th) {
        super(message, th);
    }

    public ProtocolException2(String message) {
        super(message, null);
    }
}
