package app.actions;

import app.stream2.StreamEngine;
import app.stream2.StreamStateHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Click handlers that capture nothing, selected by kind: 6 refuses the pending pairing code, 7 turns
 * the torch on or off, 8 switches the lens, and any other value dismisses the error banner.
 */
public final class ClickAction implements Function0 {
    public final int kind;

    public ClickAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        StreamEngine engine = StreamStateHolder.engine;
        switch (this.kind) {
            case 6:
                if (engine != null) {
                    engine.completeHandshake(false);
                }
                break;
            case 7:
                if (engine != null) {
                    engine.toggleTorch();
                }
                break;
            case 8:
                if (engine != null) {
                    engine.switchLens();
                }
                break;
            default:
                StreamStateHolder.error.setValue(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
