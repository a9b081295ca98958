/*
 * IOException that also stores an error code; message must be non-null, while code is stored
 * unchecked.
 */
package pcam.pairing;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * A protocol-level failure that carries an error code.
 */
public final class ProtocolException extends IOException {
    public final String code;

    public ProtocolException(String code, String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
    }
}
