/*
 * Saved state for resuming DeviceStatus.fetchCameraInfo. invokeSuspend stores the result, sets the
 * sign bit of label and re-enters fetchCameraInfo with this object.
 */
package app.probe;

public final class ProbeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public boolean savedFlag;
    public final DeviceStatus owner;
    public DeviceStatus savedStatus;
    public kotlinx.coroutines.sync.Mutex savedMutex;


    public ProbeContinuation(DeviceStatus owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The stored step survives under the flag, e.g. label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return owner.fetchCameraInfo(this);
    }
}
