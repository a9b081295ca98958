package app.ui2;

import app.factories.FactoryLambda;
import core.VoidValue;
import functions.Lambda1;
import functions.Lambda3;
import layout.ConstraintsScope;
import modifier.ComposeModifier;
import modifier.Modifiers;
import runtime.EmptyMarker;
import runtime.EmptyMarkers;
import runtime.UiComposer;

/** Hosts a SurfaceView sized to cover the available space at a fixed aspect ratio. */
public final class BoxSurfaceContent implements Lambda3 {
    public final float aspectRatio;
    public final SurfaceCallback callback;
    public final int minHeight;
    public final int minWidth;

    public BoxSurfaceContent(float aspectRatio, int minWidth, int minHeight, SurfaceCallback surfaceCallback) {
        this.aspectRatio = aspectRatio;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.callback = surfaceCallback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ConstraintsScope scope = (ConstraintsScope) obj;
        UiComposer composer = (UiComposer) obj2;
        int flags = ((Number) obj3).intValue();
        // Bits 4 and 2 say whether scope changed; when the caller set neither, the composer is
        // asked here.
        if ((flags & 6) == 0) {
            flags |= composer.changed(scope) ? 4 : 2;
        }
        int dirty = flags;
        // Skips only when the masked bits equal 18 and the composer allows skipping; anything else
        // recomposes.
        if ((dirty & 19) != 18 || !composer.isSkipping()) {
            // Example: a 1000 by 500 box gives ratio 2; with aspect 1.5 the width stays 1000 and
            // the height becomes about 667. A zero maxHeight gives an infinite ratio and takes the
            // width branch.
            float ratio = scope.maxWidth() / scope.maxHeight();
            float aspect = this.aspectRatio;
            // Match the tighter side and let the other one overflow, so the surface covers the box.
            float surfaceWidth = ratio > aspect ? scope.maxWidth() : scope.maxHeight() * aspect;
            float surfaceHeight = ratio > aspect ? scope.maxWidth() / aspect : scope.maxHeight();
            ComposeModifier sizeModifier = androidx.compose.foundation.layout.c_2.d(Modifiers.BASE, surfaceWidth, surfaceHeight);
            // The factory is built once for this slot and reused across recompositions.
            composer.startReplaceGroup(-1523826650);
            Object remembered = composer.rememberedValue();
            EmptyMarker empty = EmptyMarkers.EMPTY;
            if (remembered == empty) {
                remembered = new FactoryLambda(3, this.callback);
                composer.updateRememberedValue(remembered);
            }
            Lambda1 factory = (Lambda1) remembered;
            composer.endGroup(false);
            composer.startReplaceGroup(-1523823834);
            int width = this.minWidth;
            // Non-short-circuit | so both changed() calls always run and the slot order stays
            // fixed.
            boolean changed = composer.changed(width) | composer.changed(this.minHeight);
            int height = this.minHeight;
            Object rememberedSizer = composer.rememberedValue();
            // A new sizer is built only when minWidth or minHeight changed, so the new size
            // reaches the view.
            if (changed || rememberedSizer == empty) {
                rememberedSizer = new SurfaceSizer(width, height);
                composer.updateRememberedValue(rememberedSizer);
            }
            composer.endGroup(false);
            androidx.compose.ui.viewinterop.a_2.a(factory, sizeModifier, (Lambda1) rememberedSizer, composer, 6);
        } else {
            composer.skipToGroupEnd();
        }
        return VoidValue.INSTANCE;
    }
}
