package app.task;

import com.torbevio.app.service.StreamingService;

import app.stream2.StreamEngine;

/**
 * Kind 0 requires a session; every other kind treats a missing session as nothing to notify.
 */
public final class NotifyRunnable implements Runnable {
    // 0: session is always set; any other kind: session may be null
    public final int kind;
    public final StreamEngine session;

    public NotifyRunnable(StreamEngine session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        StreamEngine session = this.session;
        switch (this.kind) {
            case 0:
                int i = StreamingService.$stable;
                session.shutdown();
                return;
            default:
                int i2 = StreamingService.$stable;
                // This null check is what keeps kinds other than 0 from throwing when built
                // without a session.
                if (session != null) {
                    session.shutdown();
                    return;
                }
                return;
        }
    }
}
