package app.stream2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of {@link StreamEngine#startStream}. */
public final class ContinuationState extends ContinuationImpl {
    public Object firstLocal;
    public Object secondLocal;
    public Object thirdLocal;
    public Object fourthLocal;
    public Object result;
    public int label;
    public final StreamEngine engine;

    public ContinuationState(StreamEngine streamEngine, ContinuationImpl continuation) {
        super(continuation);
        this.engine = streamEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this as a resumption, so startStream continues from label instead of
        // starting over with fresh state.
        this.label |= Integer.MIN_VALUE;
        return this.engine.startStream(null, this);
    }
}
