package app.stream2;

import pcam.pairing.PcSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StartContinuation extends ContinuationImpl {
    public int phase;
    public int index;
    public StreamEngine sourceEngine;
    public PcSession source;
    public RunningState running;
    public Object result;
    public int label;
    public final StreamEngine engine;

    public StartContinuation(StreamEngine streamEngine, ContinuationImpl completion) {
        super(completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the resumed value, sets the top bit of label, and re-enters handleMessage with
        // this as the continuation, passing empty values for the other arguments.
        this.label |= Integer.MIN_VALUE;
        return this.engine.handleMessage(null, 0, null, this);
    }
}
