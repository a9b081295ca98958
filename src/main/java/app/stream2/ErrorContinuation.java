/*
 * One-argument suspendable lambda that delivers a stored error code and message through the sink's
 * engine. FrameSink.sendError builds it with a null completion and hands it to engine.emitEvent.
 */
package app.stream2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class ErrorContinuation extends SuspendLambda implements Function1<Object, Object> {
    public final FrameSink sink;
    public final String code;
    public final String message;

    public ErrorContinuation(FrameSink frameSink, String code, String message, Continuation completion) {
        super(1, completion);
        this.sink = frameSink;
        this.code = code;
        this.message = message;
    }

    @Override
    public final Object invoke(Object completion) {
        // Copies the sink, code and message into a new instance tied to the supplied completion,
        // then runs it immediately and returns Unit.
        ErrorContinuation errorContinuation = new ErrorContinuation(this.sink, this.code, this.message, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        errorContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Failures carried in the resume result are rethrown before anything is sent.
        ResultKt.throwOnFailure(result);
        // Forwards the stored code and message unchanged to the PC.
        this.sink.engine.sendError(this.code, this.message);
        return Unit.INSTANCE;
    }
}
