/*
 * Stores the value given to m, sets the sign bit of label, and passes itself back to outer's e
 * method, so that method receives this object with result and label filled in.
 */
package app.stream;

public final class EventLoopContinuation extends o2.c_2 {
    public d_2 owner;
    public I2.c_2 frame;
    public Object result;
    public int label;
    public final d_2 outer;

    public EventLoopContinuation(d_2 formGroup, o2.c_2 completion) {
        super(completion);
        this.outer = formGroup;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.outer.e(this);
    }
}
