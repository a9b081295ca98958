package app.stream2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import pcam.pairing.CloseReason;
import pcam.pairing.PcSession;

/**
 * Cleanup after a PcSession closes. It may schedule a delayed follow-up when the close was
 * unexpected.
 */
public final class ClearPendingJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final StreamEngine controller;
    public final PcSession sender;
    public final Ref.ObjectRef pendingState;

    public ClearPendingJob(StreamEngine streamEngine, PcSession pcSession, Ref.ObjectRef pendingState, Continuation continuation) {
        super(2, continuation);
        controller = streamEngine;
        sender = pcSession;
        this.pendingState = pendingState;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((ClearPendingJob) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ClearPendingJob(controller, sender, pendingState, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Cleared only if this session is still the channel, so a newer session adopted meanwhile
        // is kept.
        if (controller.controlChannel == sender) {
            controller.controlChannel = null;
        }
        // The socket, streaming flag and watchdog are reset regardless of which session is
        // current.
        controller.sendSocket = null;
        controller.streaming = false;
        Job watchdogJob = controller.watchdogJob;
        if (watchdogJob != null) {
            watchdogJob.cancel(null);
        }
        controller.watchdogJob = null;
        // A null close reason means no follow-up is scheduled.
        CloseReason closeReason = (CloseReason) pendingState.element;
        // Schedule a follow-up only when the peer did not say goodbye
        if (closeReason != null && controller.session != null && !controller.stopped) {
            String str = closeReason.peerBye;
            if (str == null) {
                StreamEngine streamEngine = controller;
                // Held in audioJob, which CameraCapabilitiesReporter cancels if a new session is
                // adopted before it runs.
                streamEngine.audioJob = BuildersKt.launch(streamEngine.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DelayedAction(streamEngine).run(continuation));
            }
        }
        return Unit.INSTANCE;
    }
}
