/*
 * Writes a fixed value into a MutableState each time it is invoked, chosen by kind. Kinds 0 and 3
 * store false, kinds 1 and 2 store true, kinds 4 and 5 store null, and any other kind stores true.
 */
package app.ui2;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BooleanStateSetter implements Function0 {
    public final int kind;
    public final MutableState state;

    public BooleanStateSetter(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                this.state.setValue(Boolean.FALSE);
                return unit;
            case 1:
                this.state.setValue(Boolean.TRUE);
                return unit;
            case 2:
                this.state.setValue(Boolean.TRUE);
                return unit;
            case 3:
                this.state.setValue(Boolean.FALSE);
                return unit;
            case 4:
                // This stores null rather than false, so readers of this state must allow for a
                // missing value after kinds 4 and 5.
                this.state.setValue(null);
                return unit;
            case 5:
                this.state.setValue(null);
                return unit;
            default:
                this.state.setValue(Boolean.TRUE);
                return unit;
        }
    }
}
