/*
 * Runs as a coroutine body that checks once whether a pending pairing link is present and handling
 * is allowed. If both hold, it clears the activity's pendingDeepLink and passes the link to
 * ComposeUtils.handlePairingUri. It reads both States only when it runs, and it finishes without
 * suspending.
 */
package app.ui2;

import com.torbevio.app.MainActivity;

import app.ui.ComposeUtils;
import androidx.compose.runtime.State;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Handles a pending pairing link once it is present and handling is enabled. */
public final class CopyResultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final State grantedState;
    public final State linkState;

    public CopyResultCoroutine(MainActivity mainActivity, State linkState, State grantedState, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.linkState = linkState;
        this.grantedState = grantedState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create builds a fresh copy bound to the continuation. Because invokeSuspend runs
        // straight through, the result is Unit at once.
        CopyResultCoroutine coroutine = (CopyResultCoroutine) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CopyResultCoroutine(this.activity, this.linkState, this.grantedState, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String link = (String) this.linkState.getValue();
        // Unboxing assumes grantedState never holds null. Because of the short-circuit, it is read
        // only when a link is present.
        if (link != null && ((Boolean) this.grantedState.getValue()).booleanValue()) {
            MainActivity mainActivity = this.activity;
            mainActivity.pendingDeepLink.setValue(null);
            ComposeUtils.handlePairingUri(mainActivity, link);
        }
        return Unit.INSTANCE;
    }
}
