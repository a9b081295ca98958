/*
 * Replays a ComposeScreens.PcCard call with a fresh Composer. It uses the name, detail, paired
 * flag, action label, click callback and change-flag word captured at construction.
 */
package app.ui2;

import app.ui.ComposeScreens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Content lambda that re-invokes ComposeScreens.PcCard (mode 0)
public final class SwitchableLambda implements Function2 {
    /** Always 0: the String overload. */
    public final int mode;
    public final String name;
    public final String detail;
    public final boolean paired;

    public final Function0 onClick;
    public final int flags;
    public final String actionLabel;
    /**
     * The parameter order (actionLabel before onClick, flags last) matches neither the field order
     * nor PcCard's order, so callers must follow this signature.
     */
    public SwitchableLambda(String name, String detail, boolean paired, String actionLabel, Function0 onClick, int flags) {
        this.mode = 0;
        this.name = name;
        this.detail = detail;
        this.paired = paired;
        this.actionLabel = actionLabel;
        this.onClick = onClick;
        this.flags = flags;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The default branch can run only for a nonzero mode, which this constructor never sets;
        // it draws nothing and returns Unit.
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Bit 0 of the stored flags is set before they are passed on.
                ComposeScreens.PcCard(this.name, this.detail, this.paired, this.actionLabel, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                // Unit.INSTANCE is the required object result of Function2.
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
