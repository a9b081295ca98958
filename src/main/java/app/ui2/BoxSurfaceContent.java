/*
 * Lays out a preview inside a BoxWithConstraints. It sizes a SurfaceView to cover the box at the
 * given aspect ratio and builds the view once through a remembered FactoryLambda wired to the
 * SurfaceCallback. It also fixes the view's buffer to previewWidth by previewHeight through a
 * remembered SurfaceSizer. Each remembered value sits in its own replace group, so the composer
 * finds it at the same slot on every recomposition.
 */
package app.ui2;

import app.factories.FactoryLambda;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/** Hosts a SurfaceView sized to cover the available space at a fixed aspect ratio. */
public final class BoxSurfaceContent implements Function3 {
    public final float aspectRatio;
    public final SurfaceCallback callback;
    public final int previewHeight;
    public final int previewWidth;

    public BoxSurfaceContent(float aspectRatio, int previewWidth, int previewHeight, SurfaceCallback surfaceCallback) {
        this.aspectRatio = aspectRatio;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.callback = surfaceCallback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        BoxWithConstraintsScope scope = (BoxWithConstraintsScope) obj;
        Composer composer = (Composer) obj2;
        int flags = ((Number) obj3).intValue();
        // When both bits of 6 are clear, the caller did not say whether the scope changed, so it
        // is checked here: 4 means changed and 2 means the same.
        if ((flags & 6) == 0) {
            flags |= composer.changed(scope) ? 4 : 2;
        }
        int dirty = flags;
        // The body runs unless the flags report nothing changed and the composer may skip. In that
        // case skipToGroupEnd keeps the earlier output.
        if ((dirty & 19) != 18 || !composer.getSkipping()) {
            float ratio = Material.maxWidth(scope) / Material.maxHeight(scope);
            float aspect = this.aspectRatio;
            // Match the tighter side and let the other one overflow, so the surface covers the box.
            float surfaceWidth = ratio > aspect ? Material.maxWidth(scope) : Material.maxHeight(scope) * aspect;
            float surfaceHeight = ratio > aspect ? Material.maxWidth(scope) / aspect : Material.maxHeight(scope);
            Modifier sizeModifier = Material.requiredSize(Modifier.Companion, surfaceWidth, surfaceHeight);
            composer.startReplaceGroup(-1523826650);
            Object remembered = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (remembered == empty) {
                remembered = new FactoryLambda(3, this.callback);
                composer.updateRememberedValue(remembered);
            }
            Function1 factory = (Function1) remembered;
            composer.endReplaceGroup();
            composer.startReplaceGroup(-1523823834);
            int width = this.previewWidth;
            boolean changed = composer.changed(width) | composer.changed(this.previewHeight);
            int height = this.previewHeight;
            Object rememberedSizer = composer.rememberedValue();
            // A new sizer is built only when previewWidth or previewHeight changed, so the new size
            // reaches the view.
            if (changed || rememberedSizer == empty) {
                rememberedSizer = new SurfaceSizer(width, height);
                composer.updateRememberedValue(rememberedSizer);
            }
            composer.endReplaceGroup();
            // AndroidView runs factory once to build the view and runs the remembered sizer as its
            // update step.
            AndroidView_androidKt.AndroidView(factory, sizeModifier, (Function1) rememberedSizer, composer, 6, 0);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
