/*
 * Runs a single action picked by kind: kind 0 treats the target as a StreamingService and switches
 * its Wi-Fi lock to the opposite of the stored flag.
 */
package app.task;

import com.torbevio.app.service.StreamingService;

public final class ToggleRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean local;

    public ToggleRunnable(int kind, Object target, boolean local) {
        this.kind = kind;
        this.target = target;
        this.local = local;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean local = this.local;
        Object target = this.target;
        // Any kind other than 0 does nothing, so target and local are unused for those kinds.
        switch (this.kind) {
            case 0:
                ((StreamingService) target).updateWifiLock(!local);
                return;
        }
    }
}
