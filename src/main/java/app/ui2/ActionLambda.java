package app.ui2;

import com.torbevio.app.MainActivity;

import app.stream2.PreviewHolder;
import app.ui.ComposeUtils;
import content.ComposableContent;
import core.VoidValue;
import functions.Lambda2;
import runtime.ChangedFlags;
import runtime.UiComposer;

/** Restarts one of the composables with updated change flags. */
public final class ActionLambda implements Lambda2 {
    public final int kind;
    public final Object target;
    public final int flags;

    public ActionLambda(int flags, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int baseFlags;
        // kind must match the target's type: 0 MainActivity, 1 PreviewHolder, and any other value
        // ComposableContent. A mismatch fails the cast.
        switch (this.kind) {
            case 0:
                UiComposer composer = (UiComposer) obj;
                int mainFlags = ChangedFlags.nextChangedFlags(this.flags | 1);
                ComposeUtils.MainScreen((MainActivity) this.target, composer, mainFlags);
                return VoidValue.INSTANCE;
            case 1:
                UiComposer composer2 = (UiComposer) obj;
                baseFlags = this.flags;
                int previewFlags = ChangedFlags.nextChangedFlags(baseFlags | 1);
                ComposeUtils.CameraPreview((PreviewHolder) this.target, composer2, previewFlags);
                return VoidValue.INSTANCE;
            default:
                UiComposer composer3 = (UiComposer) obj;
                // Sets bit 1 of the saved flags, the bit that ThemedContent's skip test requires
                // to be clear.
                int themeFlags = ChangedFlags.nextChangedFlags(this.flags | 1);
                ThemeDefaults.ThemedContent((ComposableContent) this.target, composer3, themeFlags);
                return VoidValue.INSTANCE;
        }
    }
}
