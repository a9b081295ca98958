package app.ui2;

import app.ui.ComposeScreens;

import runtime.Composer;
import runtime.FlagUtils;

import lang.Unit;

import functions.Function2;

// Content lambda that re-invokes ComposeScreens.EmptyPlaceholder with updated change flags
public final class FlagLambda implements Function2 {
    /**
     * Change flags of the original call; bit 0 is set on each replay before updateChangedFlags, so
     * 4 becomes 5.
     */
    public final int flags;
    public FlagLambda(int flags) {
        this.flags = flags;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        ComposeScreens.EmptyPlaceholder(FlagUtils.updateChangedFlags(flags | 1), composer);
        return Unit.INSTANCE;
    }
}
