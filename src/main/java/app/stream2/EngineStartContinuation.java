package app.stream2;

/**
 * Each run builds a fresh instance through k; running it only calls engine.stopCapture. The scope
 * argument is only cast.
 */
public final class EngineStartContinuation extends o2.i_2 implements u2.e_2 {
    public final StreamEngine engine;

    public EngineStartContinuation(StreamEngine streamEngine, m2.c_2 completion) {
        super(2, completion);
        this.engine = streamEngine;
    }

    @Override
    public final Object h(Object scope, Object completion) {
        EngineStartContinuation engineStartContinuation = (EngineStartContinuation) k((G2.x_2) scope, (m2.c_2) completion);
        i2.w_2 unit = i2.w_2.a;
        engineStartContinuation.m(unit);
        return unit;
    }

    @Override
    public final m2.c_2 k(Object scope, m2.c_2 completion) {
        return new EngineStartContinuation(this.engine, completion);
    }

    @Override
    public final Object m(Object obj) {
        i2.a_2.e(obj);
        this.engine.stopCapture();
        return i2.w_2.a;
    }
}
