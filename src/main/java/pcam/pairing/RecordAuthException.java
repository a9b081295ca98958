package pcam.pairing;

/**
 * Signals a record whose GCM tag failed to verify.
 */
public final class RecordAuthException extends RecordException {
    public RecordAuthException(String message) {
        super(message);
    }
}
