package crypto;

import java.security.GeneralSecurityException;

/** Malformed key material or encoding; a checked crypto error that PairingClient reports as such. */
public final class InvalidInputException extends GeneralSecurityException {
    public InvalidInputException(String message) {
        super(message);
    }
}
