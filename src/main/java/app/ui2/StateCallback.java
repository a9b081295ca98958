/*
 * One Function1 class stands in for five state callbacks, so each instance behaves according to
 * the mode fixed at construction. Only mode 2 reads the state without writing it, and only mode 2
 * returns something other than Unit.
 */
package app.ui2;

import androidx.compose.runtime.MutableState;

import androidx.compose.ui.text.input.TextFieldValue;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import androidx.compose.ui.geometry.Offset;

// Callback over a state; the mode selects set, set truncated, copy into a text field value, clear or toggle
public final class StateCallback implements Function1 {
    public final int mode;
    public final MutableState state;
    public StateCallback(MutableState state, int mode) {
        this.mode = mode;
        this.state = state;
    }
    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0:
                String newValue = (String) arg;
                // getClass() throws NullPointerException on a null argument, so null never reaches
                // the state.
                newValue.getClass();
                state.setValue(newValue);
                return Unit.INSTANCE;
            case 1:
                String input = (String) arg;
                input.getClass();
                // StringsKt.take keeps at most the first 40 characters: a 50-character input
                // stores its first 40, and a 10-character input is stored whole.
                String truncated = StringsKt.take(input, 40);
                state.setValue(truncated);
                return Unit.INSTANCE;
            case 2:
                TextFieldValue it = (TextFieldValue) arg;
                it.getClass();
                String text = (String) state.getValue();
                // Material.withText gets the incoming value and the state's String; its result is
                // returned instead of Unit.
                TextFieldValue copy = Material.withText(it, text);
                return copy;
            case 3:
                Offset click = (Offset) arg;
                // The click position is never read, and mode 3 stores false on every call.
                Boolean value = false;
                state.setValue(value);
                return Unit.INSTANCE;
            default:
                Offset toggleClick = (Offset) arg;
                // The stored Boolean is flipped; a null state value would fail on unboxing.
                Boolean next = !((Boolean) state.getValue()).booleanValue();
                state.setValue(next);
                return Unit.INSTANCE;
        }
    }
}
