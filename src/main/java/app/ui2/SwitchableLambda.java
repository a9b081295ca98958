package app.ui2;

import app.ui.ComposeScreens;
import ui.DialogScreens;

import runtime.Composer;
import runtime.FlagUtils;

import lang.Unit;

import functions.Function0;
import functions.Function2;

// Content lambda that re-invokes ComposeScreens.SettingsRow (mode 0) or DialogScreens.PairingConfirmDialog (mode 1)
public final class SwitchableLambda implements Function2 {
    /**
     * Fixed by the constructor used: 0 for the String overload, 1 for the Function0 overload.
     * invoke treats any non-zero mode as the dialog.
     */
    public final int mode;
    public final String label;
    public final String secondaryLabel;
    public final boolean enabled;

    public final Function0 onClick;
    public final int flags;
    /**
     * Holds a String in mode 0 and the secondary Function0 in mode 1. invoke casts it by mode, so
     * mode and value must stay paired.
     */
    public final Object value;
    public SwitchableLambda(String label, String secondaryLabel, boolean enabled, Function0 onClick, Function0 onSecondary, int flags) {
        this.mode = 1;
        this.label = label;
        this.secondaryLabel = secondaryLabel;
        this.enabled = enabled;
        this.onClick = onClick;
        this.value = onSecondary;
        this.flags = flags;
    }
    public SwitchableLambda(String label, String secondaryLabel, boolean enabled, String value, Function0 onClick, int flags) {
        this.mode = 0;
        this.label = label;
        this.secondaryLabel = secondaryLabel;
        this.enabled = enabled;
        this.value = value;
        this.onClick = onClick;
        this.flags = flags;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Bit 0 of the stored flags is set before they are passed on, the same as in the
                // dialog branch.
                ComposeScreens.SettingsRow(this.label, this.secondaryLabel, this.enabled, (String) this.value, this.onClick, composer, FlagUtils.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                DialogScreens.PairingConfirmDialog(this.label, this.secondaryLabel, this.enabled, this.onClick, (Function0) this.value, composer2, FlagUtils.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
