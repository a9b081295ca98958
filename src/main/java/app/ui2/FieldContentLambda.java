package app.ui2;

import app.ui.ComposeScreens;

import runtime.Composer;
import runtime.FlagUtils;

import lang.Unit;

import functions.Function;
import functions.Function0;
import functions.Function2;

import java.util.List;

// Content lambda that re-invokes ComposeScreens.PairedDevicesScreen with updated change flags
public final class FieldContentLambda implements Function2 {
    /**
     * Captured arguments are replayed unchanged into ComposeScreens.PairedDevicesScreen each time
     * this lambda runs. The two int fields at the end are used only as input to
     * FlagUtils.updateChangedFlags, not passed through as they are.
     */
    public final List options;
    public final List selected;
    public final boolean enabled;
    public final String text;
    public final String hint;
    public final Function onValueChange;
    public final Function onSubmit;
    public final Function0 colors;
    public final Function onFocus;
    public final Function0 textStyle;
    public final Function0 leadingIcon;
    public final Function0 trailingIcon;
    public final Function0 placeholder;
    public final int minLines;
    public final int maxLines;
    public FieldContentLambda(List options, List selected, boolean enabled, String text, String hint, Function onValueChange, Function onSubmit, Function0 colors, Function onFocus, Function0 textStyle, Function0 leadingIcon, Function0 trailingIcon, Function0 placeholder, int minLines, int maxLines) {
        this.options = options;
        this.selected = selected;
        this.enabled = enabled;
        this.text = text;
        this.hint = hint;
        this.onValueChange = onValueChange;
        this.onSubmit = onSubmit;
        this.colors = colors;
        this.onFocus = onFocus;
        this.textStyle = textStyle;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.placeholder = placeholder;
        this.minLines = minLines;
        this.maxLines = maxLines;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The second argument is unboxed and then ignored, but a null or non-Integer value still
        // throws here before the screen is called.
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // Bit 0 is forced on for the first flag word only; the second goes to updateChangedFlags
        // unmodified.
        int updated1 = FlagUtils.updateChangedFlags(minLines | 1);
        int updated2 = FlagUtils.updateChangedFlags(maxLines);
        ComposeScreens.PairedDevicesScreen(options, selected, enabled, text, hint, onValueChange, onSubmit, colors, onFocus, textStyle, leadingIcon, trailingIcon, placeholder, composer, updated1, updated2);
        return Unit.INSTANCE;
    }
}
