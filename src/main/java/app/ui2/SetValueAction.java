/*
 * Zero-argument action over a MutableState and a callback, whose behaviour is fixed at
 * construction by mode.
 */
package app.ui2;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

// Passes the state's current value (mode 0) or an updater over the state (other modes) to a callback
public final class SetValueAction implements Function0 {
    public final int mode;
    public final Function1 onValueSet;
    public final MutableState state;
    public SetValueAction(Function1 onValueSet, MutableState state, int mode) {
        this.mode = mode;
        this.onValueSet = onValueSet;
        this.state = state;
    }
    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // Mode 0 needs the state to hold a String; any other value type fails this cast.
                String str = (String) state.getValue();
                onValueSet.invoke(str);
                return Unit.INSTANCE;
            default:
                // Any nonzero mode hands over a StateCallback in mode 2, which builds a
                // TextFieldValue from the state's String.
                StateCallback callback = new StateCallback(state, 2);
                onValueSet.invoke(callback);
                return Unit.INSTANCE;
        }
    }
}
