package pcam.pairing;

import java.io.IOException;

/** A record's JSON lacks a field it must carry, or holds it with the wrong type. */
public final class MessageFormatException extends IOException {
    public MessageFormatException(String message) {
        super(message);
    }
}
