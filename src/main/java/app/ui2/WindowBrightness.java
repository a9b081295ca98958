/*
 * Sets a window's screen brightness override to the stored value when invoked, and does nothing
 * when the window is null.
 */
package app.ui2;

import android.view.Window;
import android.view.WindowManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WindowBrightness implements Function0 {
    public final float brightness;
    public final Window window;

    public WindowBrightness(Window window, float brightness) {
        this.window = window;
        this.brightness = brightness;
    }

    @Override
    public final Object invoke() {
        Window window = this.window;
        if (window != null) {
            // The attributes must be written back with setAttributes, because changing the
            // returned object alone does not update the window.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = this.brightness;
            window.setAttributes(attributes);
        }
        return Unit.INSTANCE;
    }
}
