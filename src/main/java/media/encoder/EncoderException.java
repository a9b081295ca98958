/*
 * Checked exception carrying a message and its underlying cause.
 */
package media.encoder;

public final class EncoderException extends Exception {
    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
