package app.ui2;

import material.Buttons;

import composable.ComposableLambda;

import runtime.Composer;
import runtime.Empty;
import runtime.State;

import lang.Unit;

import functions.Function;
import functions.Function0;
import functions.Function2;

// Content lambda showing a button whose remembered click action passes the state's value to the callback
public final class ToggleButtonContent implements Function2 {

    public final Function onChange;
    public final boolean enabled;
    public final State value;
    public ToggleButtonContent(Function onChange, boolean enabled, State value) {
        this.onChange = onChange;
        this.enabled = enabled;
        this.value = value;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Low two bits equal to 2 mean no argument changed, so the whole body is skipped when the
        // composer allows it.
        if ((((Number) changedArg).intValue() & 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd();
        } else {
            composer.startReplaceGroup(538152589);
            Function onChange = this.onChange;
            boolean update = composer.changed(onChange);
            Object remembered = composer.rememberedValue();
            // The click action is rebuilt only when onChange differs or the slot is still empty.
            // value and enabled are not compared here.
            if (update || remembered == Empty.INSTANCE) {
                remembered = new SetValueAction(onChange, value, 0);
                composer.updateRememberedValue(remembered);
            }
            Function0 callback = (Function0) remembered;
            // Closes the replace group opened above and must stay paired with startReplaceGroup.
            composer.end(false);
            ComposableLambda content = ComposableLambdas.buttonContent;
            Buttons.Button(callback, null, enabled, null, null, null, null, null, null, content, composer, 805306368, 506);
        }
        return Unit.INSTANCE;
    }
}
