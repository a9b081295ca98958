package app.stream2;

import pcam.pairing.PcSession;

public final class StartContinuation extends o2.c_2 {
    public int phase;
    public int index;
    public StreamEngine sourceEngine;
    public PcSession source;
    public RunningState running;
    public Object result;
    public int flags;
    public final StreamEngine engine;

    public StartContinuation(StreamEngine streamEngine, o2.c_2 completion) {
        super(completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // Stores the resumed value, sets the top bit of flags, and re-enters handleMessage with
        // this as the continuation, passing empty values for the other arguments.
        this.flags |= Integer.MIN_VALUE;
        return StreamEngine.handleMessage(this.engine, null, 0, null, this);
    }
}
