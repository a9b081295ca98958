package pcam.pairing;

import android.os.SystemClock;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import kotlin.math.MathKt;

// Adaptive bitrate controller driven by receiver feedback.
public final class BitrateController {
    public final Function0 clock;
    public final Function1 bitrateListener;
    public volatile int targetBitrate;
    public volatile int currentBitrate;
    public volatile boolean enabled;
    public long lastCongestionTime;
    public long lastReduceTime;
    public long lastRaiseTime;
    public final ArrayDeque<Integer> recentLatencies;

    public BitrateController(int targetBitrate, boolean enabled, Function1 bitrateListener) {
        Function0<Long> monotonicClock = SystemClock::elapsedRealtime;
        this.clock = monotonicClock;
        this.bitrateListener = bitrateListener;
        this.targetBitrate = targetBitrate;
        this.currentBitrate = targetBitrate;
        this.enabled = enabled;
        long now = this.lastCongestionTime = ((Number) this.clock.invoke()).longValue();
        // -2^62 is far enough in the past that the first reduceBitrate call is not held back by
        // the 500 gap, and now - lastReduceTime does not overflow.
        this.lastReduceTime = -4611686018427387904L;
        this.lastRaiseTime = now;
        this.recentLatencies = new ArrayDeque<>();
    }

    // Sets a new target bitrate (at least 1) and restarts adaptation from it.
    public static void applyTarget(BitrateController controller, int bitrate) {
        boolean enabled = controller.enabled;
        synchronized (controller) {
            controller.targetBitrate = bitrate < 1 ? 1 : bitrate;
            controller.enabled = enabled;
            // Both timers restart and the latency window is cleared, so the 3000 waits in
            // raiseBitrate count from here.
            controller.lastRaiseTime = controller.lastCongestionTime = ((Number) controller.clock.invoke()).longValue();
            controller.recentLatencies.clear();
            int current = controller.currentBitrate = controller.targetBitrate;
            controller.bitrateListener.invoke(current);
        }
    }

    public final synchronized void reduceBitrate() {
        if (!this.enabled) {
            return;
        }
        long now = ((Number) this.clock.invoke()).longValue();
        this.lastCongestionTime = now;
        if (now - this.lastReduceTime < 500) {
            return;
        }
        this.lastReduceTime = now;
        // The new rate is 70% of current, floored at 15% of target. With target 10000, current
        // 8000 gives 5600 and current 2000 gives 1500.
        int reduced = Math.max(MathKt.roundToInt(this.targetBitrate * 0.15d), MathKt.roundToInt(this.currentBitrate * 0.7d));
        if (reduced != this.currentBitrate) {
            this.currentBitrate = reduced;
            this.bitrateListener.invoke(Integer.valueOf(reduced));
        }
    }

    public final synchronized void raiseBitrate() {
        if (!this.enabled) {
            return;
        }
        long now = ((Number) this.clock.invoke()).longValue();
        // Proceeds only below target, and only after 3000 has passed since the last
        // reduceBitrate sample and since the last step here.
        if (this.currentBitrate >= this.targetBitrate || now - this.lastCongestionTime < 3000 || now - this.lastRaiseTime < 3000) {
            return;
        }
        this.lastRaiseTime = now;
        // Steps by 8%, capped at target: 5000 becomes 5400, and 9500 becomes 10000.
        int raised = Math.min(this.targetBitrate, MathKt.roundToInt(this.currentBitrate * 1.08d));
        if (raised != this.currentBitrate) {
            this.currentBitrate = raised;
            this.bitrateListener.invoke(Integer.valueOf(raised));
        }
    }

    /**
     * Congestion calls reduceBitrate, otherwise raiseBitrate. A valid latency sample can
     * force the first branch.
     */
    public final void onFeedback(Feedback feedback) {
        boolean backOff = true;
        boolean congested = feedback.framesDroppedPc > 0 || feedback.decodeQueueMs > 50;
        if (feedback.latencyMs >= 0) {
            synchronized (this) {
                Integer lastLatency = CollectionsKt.lastOrNull(this.recentLatencies);
                // a latency jump of more than 60 ms forces a back-off
                if (lastLatency == null || feedback.latencyMs - lastLatency.intValue() <= 60) {
                    backOff = congested;
                }
                this.recentLatencies.addLast(feedback.latencyMs);
                // Keeps only the 20 latest latencies.
                while (this.recentLatencies.size() > 20) {
                    this.recentLatencies.removeFirst();
                }
            }
            congested = backOff;
        }
        if (congested) {
            reduceBitrate();
        } else {
            raiseBitrate();
        }
    }
}
