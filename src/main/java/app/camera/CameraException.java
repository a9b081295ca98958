package app.camera;

import v2.i_2;

public final class CameraException extends Exception {
    /**
     * Short code such as "camera_busy" or "unsupported_mode", kept apart from the user-facing
     * message.
     */
    public final String code;

    public CameraException(String code, String message) {
        super(message);
        i_2.e("code", code);
        i_2.e("message", message);
        this.code = code;
    }
}
