package app.task;

import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.torbevio.app.service.StreamingService;

import battery.TimerHolder;
import camera.AutoOffTimer;
import camera.TorchHolder;

public final class ToggleRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean enabled;

    public ToggleRunnable(int kind, Object target, boolean enabled) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean enabled = this.enabled;
        Object target = this.target;
        // The type of target depends on kind, and a mismatched pair fails with a
        // ClassCastException.
        switch (this.kind) {
            // Kind 0 hands the service the opposite of the stored flag.
            case 0:
                int i = StreamingService.$stable;
                ((StreamingService) target).onToggle(!enabled);
                return;
            case 1:
                CameraInstance.a((CameraInstance) target, enabled);
                return;
            case 2:
                ((TorchHolder) target).camera.setTorch(enabled);
                return;
            default:
                // Any kind other than 0 to 2 expects a TimerHolder whose owner is an AutoOffTimer.
                TimerHolder slot = (TimerHolder) target;
                AutoOffTimer timer = (AutoOffTimer) slot.owner;
                // The flag is stored even while the timer is inactive, so it takes effect when the
                // timer becomes active.
                timer.enabled = enabled;
                if (timer.active) {
                    // Clearing first keeps at most one off task queued from here; disabling only
                    // clears it.
                    timer.handler.removeCallbacksAndMessages(null);
                    if (timer.enabled) {
                        // fire after five minutes
                        timer.handler.postDelayed(timer.offTask, 300000L);
                    }
                }
                return;
        }
    }
}
