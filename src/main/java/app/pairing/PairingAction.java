/*
 * Confirms a pending pairing code from a click: invoke reads the running engine from
 * StreamStateHolder and calls completeHandshake(true), the accepting counterpart of ClickAction's
 * kind 6, which passes false.
 */
package app.pairing;

import app.stream2.PairedState;
import app.stream2.StreamEngine;
import app.stream2.StreamStateHolder;

import com.torbevio.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The pairing screen's confirm button (kind 1): accepts the code shown in [state]. */
public final class PairingAction implements Function0 {
    public final PairedState state;
    public final int kind;
    public final MainActivity activity;

    public PairingAction(PairedState state, int kind, MainActivity activity) {
        this.state = state;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The volatile field is read once into a local, so the null check and the call use the
        // same engine; with no engine running the click does nothing.
        StreamEngine engine = StreamStateHolder.engine;
        if (engine != null) {
            engine.completeHandshake(true);
        }
        return Unit.INSTANCE;
    }
}
