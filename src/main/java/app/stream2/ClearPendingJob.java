/*
 * Coroutine body run when a PC session closes: it detaches that session from the engine, clears
 * the send socket, marks streaming off and cancels the stats job. A follow-up is scheduled only
 * under certain conditions: a close reason was recorded, a capture pipeline still exists, the
 * engine is not stopped, and the peer sent no bye reason. In that case it launches DelayedAction
 * and keeps its Job in delayedStopJob.
 */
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
 * Captures the engine, the closing session and a shared reference to its close reason. create
 * copies all three into a fresh instance.
 */
public final class ClearPendingJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final StreamEngine engine;
    public final PcSession session;
    public final Ref.ObjectRef closeReasonRef;

    public ClearPendingJob(StreamEngine streamEngine, PcSession pcSession, Ref.ObjectRef closeReasonRef, Continuation continuation) {
        super(2, continuation);
        engine = streamEngine;
        session = pcSession;
        this.closeReasonRef = closeReasonRef;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((ClearPendingJob) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new ClearPendingJob(engine, session, closeReasonRef, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // An identity check, so a newer session already adopted by CameraCapabilitiesReporter
        // keeps its control channel.
        if (engine.controlChannel == session) {
            engine.controlChannel = null;
        }
        engine.sendSocket = null;
        engine.streaming = false;
        Job statsJob = engine.statsJob;
        if (statsJob != null) {
            statsJob.cancel(null);
        }
        engine.statsJob = null;
        // Read at run time, so a reason set on the shared Ref after this job was built is still
        // seen. A null reason means no follow-up is scheduled.
        CloseReason closeReason = (CloseReason) closeReasonRef.element;
        // Schedule a follow-up only when the peer did not say goodbye
        if (closeReason != null && engine.session != null && !engine.stopped) {
            String byeReason = closeReason.peerBye;
            if (byeReason == null) {
                StreamEngine streamEngine = engine;
                // Held in delayedStopJob, which CameraCapabilitiesReporter cancels if a new session is
                // adopted before it runs.
                streamEngine.delayedStopJob = BuildersKt.launch(streamEngine.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DelayedAction(streamEngine).run(continuation));
            }
        }
        return Unit.INSTANCE;
    }
}
