package app.stream2;

public final class ReadContinuation extends o2.c_2 {
    public Object previousResult;
    public StreamTarget reader;
    public ConnectionSpec writer;
    public String host;
    public String path;
    public int offset;
    public int length;
    public int position;
    public Object lastResult;
    public int flags;
    public final StreamEngine engine;

    public ReadContinuation(StreamEngine streamEngine, o2.c_2 completion) {
        super(completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object m(Object obj) {
        this.lastResult = obj;
        this.flags |= Integer.MIN_VALUE;
        // Stores the resumed value, sets the top bit of flags, and re-enters connectLoop with this
        // as the continuation.
        return StreamEngine.connectLoop(this.engine, null, 0, this);
    }
}
