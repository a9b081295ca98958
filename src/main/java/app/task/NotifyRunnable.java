package app.task;

import com.torbevio.app.service.StreamingService;

import streaming.StreamSession;

/**
 * Kind 0 requires a session; every other kind treats a missing session as nothing to notify.
 */
public final class NotifyRunnable implements Runnable {
    // 0: session is always set; any other kind: session may be null
    public final int kind;
    public final StreamSession session;

    public NotifyRunnable(StreamSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        StreamSession session = this.session;
        switch (this.kind) {
            case 0:
                int i = StreamingService.$stable;
                session.notifyClients();
                return;
            default:
                int i2 = StreamingService.$stable;
                // This null check is what keeps kinds other than 0 from throwing when built
                // without a session.
                if (session != null) {
                    session.notifyClients();
                    return;
                }
                return;
        }
    }
}
