/*
 * BoxSurfaceContent passes this to AndroidView as the update step, so it runs on each new sizer.
 * The buffer then stays at width by height however large the view is laid out.
 */
package app.ui2;

import android.view.SurfaceView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Pins the buffer of a SurfaceView to a fixed size. */
public final class SurfaceSizer implements Function1 {
    public final int height;
    public final int width;

    public SurfaceSizer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object invoke(Object obj) {
        SurfaceView surfaceView = (SurfaceView) obj;
        surfaceView.getHolder().setFixedSize(this.width, this.height);
        return Unit.INSTANCE;
    }
}
