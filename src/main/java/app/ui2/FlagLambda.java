/*
 * Replays a ComposeScreens.SearchingCard call with a fresh Composer, storing only the caller's
 * change-flag word.
 */
package app.ui2;

import app.ui.ComposeScreens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

// Content lambda that re-invokes ComposeScreens.SearchingCard (the empty list's placeholder) with updated change flags
public final class FlagLambda implements Function2 {
    public final int flags;
    public FlagLambda(int flags) {
        this.flags = flags;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Bit 0 is forced on before updateChangedFlags; with flags = 4 the update receives 5.
        ComposeScreens.SearchingCard(composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
        return Unit.INSTANCE;
    }
}
