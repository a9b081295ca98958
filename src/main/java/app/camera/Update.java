/*
 * Pairs the new ControlState produced by ControlState.toUpdate with whether autofocus should run.
 * triggerAf is true only when an accepted focus point switched afMode to "auto".
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class Update {
    public final ControlState state;
    public final boolean triggerAf;

    public Update(ControlState controlState, boolean triggerAf) {
        this.state = controlState;
        this.triggerAf = triggerAf;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Update)) {
            return false;
        }
        Update update = (Update) obj;
        return Intrinsics.areEqual(this.state, update.state) && this.triggerAf == update.triggerAf;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.triggerAf) + (this.state.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Update(state=" + this.state + ", triggerAf=" + this.triggerAf + ")";
    }
}
