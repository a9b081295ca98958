package app.task;

import app.stream2.StreamEngine;

/**
 * Kind 0 requires an engine; every other kind treats a missing engine as nothing to release.
 */
public final class NotifyRunnable implements Runnable {
    // 0: engine is always set; any other kind: engine may be null
    public final int kind;
    public final StreamEngine engine;

    public NotifyRunnable(StreamEngine engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final void run() {
        StreamEngine engine = this.engine;
        switch (this.kind) {
            case 0:
                engine.shutdown();
                return;
            default:
                // This null check is what keeps kinds other than 0 from throwing when built
                // without an engine.
                if (engine != null) {
                    engine.shutdown();
                    return;
                }
                return;
        }
    }
}
