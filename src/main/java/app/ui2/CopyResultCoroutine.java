package app.ui2;

import com.torbevio.app.MainActivity;

import app.ui.ComposeUtils;
import core.ResultChecks;
import core.VoidValue;
import coroutines.Resumable;
import functions.Lambda2;
import runtime.MutableValue;
import suspension.SuspendBlock;

/** Handles a pending pairing link once it is present and handling is enabled. */
public final class CopyResultCoroutine extends SuspendBlock implements Lambda2 {
    public final MainActivity activity;
    public final MutableValue enabledState;
    public final MutableValue valueState;

    public CopyResultCoroutine(MainActivity mainActivity, MutableValue valueState, MutableValue enabledState, Resumable continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.valueState = valueState;
        this.enabledState = enabledState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh copy, so every run starts from the captured states and
        // activity.
        CopyResultCoroutine copyResultCoroutine = (CopyResultCoroutine) create(obj, (Resumable) obj2);
        VoidValue unit = VoidValue.INSTANCE;
        // Runs the body straight away; it has no suspension point, so it finishes before this call
        // returns.
        copyResultCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        return new CopyResultCoroutine(this.activity, this.valueState, this.enabledState, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.checkResult(obj);
        String str = (String) this.valueState.getValue();
        // Acts only when a link is present and handling is enabled; otherwise the link is left for
        // a later run.
        if (str != null && ((Boolean) this.enabledState.getValue()).booleanValue()) {
            MainActivity mainActivity = this.activity;
            // The pending link is cleared before it is handled, so the same link is not handled
            // twice.
            mainActivity.pendingDeepLink.set(null);
            ComposeUtils.handlePairingUri(mainActivity, str);
        }
        return VoidValue.INSTANCE;
    }
}
