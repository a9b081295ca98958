package app.stream2;

public final class ErrorContinuation extends o2.i_2 implements u2.c_2 {
    public final FrameSink stream;
    public final String code;
    public final String message;

    public ErrorContinuation(FrameSink frameSink, String code, String message, m2.c_2 completion) {
        super(1, completion);
        this.stream = frameSink;
        this.code = code;
        this.message = message;
    }

    @Override
    public final Object i(Object obj) {
        // Each call builds a new instance with the given completion and runs it at once, so this
        // instance's fields are never changed.
        ErrorContinuation errorContinuation = new ErrorContinuation(this.stream, this.code, this.message, (m2.c_2) obj);
        i2.w_2 unit = i2.w_2.a;
        errorContinuation.m(unit);
        return unit;
    }

    @Override
    public final Object m(Object obj) {
        i2.a_2.e(obj);
        // Forwards the stored code and message unchanged.
        this.stream.sendError(this.code, this.message);
        return i2.w_2.a;
    }
}
