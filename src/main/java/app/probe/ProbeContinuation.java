package app.probe;

public final class ProbeContinuation extends o2.c_2 {
    public int label;
    public Object result;
    public boolean savedFlag;
    public final DeviceStatus owner;
    public DeviceStatus savedStatus;
    public O2.a_2 savedValue;


    public ProbeContinuation(DeviceStatus owner, o2.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    /**
     * Stores the resumed value and sets the sign bit of label, keeping its other bits. It then
     * re-enters owner.fetchCameraInfo with this object.
     */
    @Override
    public final Object m(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.fetchCameraInfo(this);
    }
}
