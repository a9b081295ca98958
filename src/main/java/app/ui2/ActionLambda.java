/*
 * Serves as the restart lambda of a composable: when Compose runs a recompose scope again, it
 * calls invoke with the composer, and the stored kind picks which of three composables to call
 * again with the saved target. ThemeDefaults.ThemedContent registers one of kind 2 for itself.
 * Before each call, the saved flags get the low bit set and go through updateChangedFlags.
 */
package app.ui2;

import com.torbevio.app.MainActivity;

import app.stream2.StreamStatus;
import app.ui.ComposeUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Restarts one of the composables with updated change flags. */
public final class ActionLambda implements Function2 {
    public final int kind;
    public final Object target;
    /**
     * Holds the change flags from the first call. invoke reuses them and ignores its own second
     * argument.
     */
    public final int flags;

    /**
     * The arguments come in the order flags, kind, target, which differs from the field order.
     */
    public ActionLambda(int flags, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int baseFlags;
        // kind must match the target's type: 0 MainActivity, 1 StreamStatus, and any other value
        // the composable content. A mismatch fails the cast.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                int mainFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ComposeUtils.MainScreen((MainActivity) this.target, composer, mainFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                baseFlags = this.flags;
                int previewFlags = RecomposeScopeImplKt.updateChangedFlags(baseFlags | 1);
                ComposeUtils.CameraPreview((StreamStatus) this.target, composer2, previewFlags);
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj;
                int themeFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ThemeDefaults.ThemedContent((Function2) this.target, composer3, themeFlags);
                return Unit.INSTANCE;
        }
    }
}
