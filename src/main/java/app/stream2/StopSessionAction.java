/*
 * Coroutine body that stops capture for one connection generation. It compares its captured
 * generation with engine.connectGeneration. If they match, it stops capture, drops the control
 * channel, posts the idle state and queues a task on the service's main handler. On a mismatch it
 * returns without touching the engine.
 */
package app.stream2;

import com.torbevio.app.service.StreamingService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.tasks.DispatchTask;

/**
 * Tears down the capture of connection generation. A new instance is built per run, copying the
 * captured id and engine.
 */
public final class StopSessionAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int generation;
    public final StreamEngine engine;

    public StopSessionAction(int generation, StreamEngine streamEngine, Continuation continuation) {
        super(2, continuation);
        this.generation = generation;
        engine = streamEngine;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((StopSessionAction) create((CoroutineScope) object, (Continuation) object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new StopSessionAction(generation, engine, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Only stop if no newer session has started in the meantime
        if (generation == engine.connectGeneration) {
            engine.stopCapture();
            // Cleared only after stopCapture has returned.
            engine.controlChannel = null;
            StreamEngine streamEngine = engine;
            IdleState idleState = IdleState.INSTANCE;
            streamEngine.postState(idleState);
            final StreamingService streamService = engine.service;
            // The task runs later on the handler's thread, after the engine has already been moved
            // to idle.
            streamService.mainHandler.post(new DispatchTask(10, streamService));
        }
        return Unit.INSTANCE;
    }
}
