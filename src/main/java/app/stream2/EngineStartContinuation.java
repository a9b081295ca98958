/*
 * Coroutine body that calls stopCapture on the stored engine when run and completes with Unit.
 */
package app.stream2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class EngineStartContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final StreamEngine engine;

    public EngineStartContinuation(StreamEngine streamEngine, Continuation completion) {
        super(2, completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh instance bound to the given completion and runs invokeSuspend directly,
        // so the call finishes synchronously and returns Unit.
        EngineStartContinuation engineStartContinuation = (EngineStartContinuation) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        engineStartContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new EngineStartContinuation(this.engine, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here, before stopCapture is reached.
        ResultKt.throwOnFailure(result);
        this.engine.stopCapture();
        return Unit.INSTANCE;
    }
}
