package app.stream2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object previousResult;
    public StreamTarget target;
    public PairMode mode;
    public String host;
    public String path;
    public int offset;
    public int length;
    public int position;
    public Object result;
    public int label;
    public final StreamEngine engine;

    public ReadContinuation(StreamEngine streamEngine, ContinuationImpl completion) {
        super(completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Stores the resumed value, sets the top bit of label, and re-enters runConnection with this
        // as the continuation.
        return this.engine.runConnection(null, 0, this);
    }
}
