package app.ui2;

import androidx.compose.material3.ButtonKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Content lambda showing a button whose remembered click action passes the state's value to the callback
public final class ToggleButtonContent implements Function2 {

    public final Function1 onChange;
    public final boolean enabled;
    public final MutableState nameState;
    public ToggleButtonContent(Function1 onChange, boolean enabled, MutableState nameState) {
        this.onChange = onChange;
        this.enabled = enabled;
        this.nameState = nameState;
    }
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Low two bits equal to 2 mean no argument changed, so the whole body is skipped when the
        // composer allows it.
        if ((((Number) changedArg).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            composer.startReplaceGroup(538152589);
            Function1 onChange = this.onChange;
            boolean update = composer.changed(onChange);
            Object remembered = composer.rememberedValue();
            // The click action is rebuilt only when onChange differs or the slot is still empty.
            // nameState and enabled are not compared here.
            if (update || remembered == Composer.Companion.getEmpty()) {
                remembered = new SetValueAction(onChange, nameState, 0);
                composer.updateRememberedValue(remembered);
            }
            Function0 callback = (Function0) remembered;
            // Closes the replace group opened above and must stay paired with startReplaceGroup.
            composer.endReplaceGroup();
            Function3 content = ComposableLambdas.buttonContent;
            ButtonKt.Button(callback, null, enabled, null, null, null, null, null, null, content, composer, 805306368, 506);
        }
        return Unit.INSTANCE;
    }
}
