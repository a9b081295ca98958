package app.ui2;

import runtime.State;

import input.TextFieldValue;

import lang.Unit;

import functions.Function;

import text.KotlinStringUtils;

import ui.ClickEvent;

// Callback over a state; the mode selects set, set truncated, copy into a text field value, clear or toggle
public final class StateCallback implements Function {
    public final int mode;
    public final State state;
    public StateCallback(State state, int mode) {
        this.mode = mode;
        this.state = state;
    }
    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0:
                String newValue = (String) arg;
                // getClass() throws on a null argument, so a null string never reaches the state.
                newValue.getClass();
                state.setValue(newValue);
                return Unit.INSTANCE;
            case 1:
                String input = (String) arg;
                input.getClass();
                // Input is cut to 40 before it is stored.
                String truncated = KotlinStringUtils.truncate(input, 40);
                state.setValue(truncated);
                return Unit.INSTANCE;
            // Unlike the other modes, this returns the new TextFieldValue and leaves the state
            // untouched.
            case 2:
                TextFieldValue it = (TextFieldValue) arg;
                it.getClass();
                String text = (String) state.getValue();
                TextFieldValue copy = TextFieldValue.copy(it, text, false, false, false, 14);
                return copy;
            case 3:
                ClickEvent click = (ClickEvent) arg;
                Boolean value = false;
                state.setValue(value);
                return Unit.INSTANCE;
            default:
                ClickEvent toggleClick = (ClickEvent) arg;
                // Throws if the state holds null or a non-Boolean value.
                Boolean next = !((Boolean) state.getValue()).booleanValue();
                state.setValue(next);
                return Unit.INSTANCE;
        }
    }
}
