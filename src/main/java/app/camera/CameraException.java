/*
 * A checked exception that adds a short error code, such as camera_busy, permission or
 * unsupported_mode, to its message; neither may be null.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class CameraException extends Exception {
    public final String code;

    public CameraException(String code, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
    }
}
