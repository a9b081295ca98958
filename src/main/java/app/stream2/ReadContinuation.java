package app.stream2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object previousResult;
    public StreamTarget reader;
    public PairMode writer;
    public String host;
    public String path;
    public int offset;
    public int length;
    public int position;
    public Object lastResult;
    public int flags;
    public final StreamEngine engine;

    public ReadContinuation(StreamEngine streamEngine, ContinuationImpl completion) {
        super(completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        this.flags |= Integer.MIN_VALUE;
        // Stores the resumed value, sets the top bit of flags, and re-enters runConnection with this
        // as the continuation.
        return this.engine.runConnection(null, 0, this);
    }
}
