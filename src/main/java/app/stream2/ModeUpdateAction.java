/*
 * One-argument suspend action with two behaviours picked by mode. Any nonzero mode flips the torch
 * on the running camera and reports the new settings and status. Mode 0 stops capture when no
 * control channel is attached.
 */
package app.stream2;

import app.camera.ControlState;
import app.camera.Update;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class ModeUpdateAction extends SuspendLambda implements Function1<Object, Object> {
    public final int mode;
    public final StreamEngine engine;

    public ModeUpdateAction(int mode, StreamEngine streamEngine, Continuation continuation) {
        super(1, continuation);
        this.mode = mode;
        engine = streamEngine;
    }

    @Override
    public final Object invoke(Object object) {
        Continuation continuation = (Continuation) object;
        // Any nonzero mode is normalized to 1 in the fresh instance.
        if (mode != 0) {
            return new ModeUpdateAction(1, engine, continuation).invokeSuspend(Unit.INSTANCE);
        }
        return new ModeUpdateAction(0, engine, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        if (mode != 0) {
            ResultKt.throwOnFailure(result);
            StreamEngine streamEngine = engine;
            RunningState running = streamEngine.session;
            Unit unit = Unit.INSTANCE;
            // Toggle the torch when the active camera supports it
            if (running != null && running.camera.controls.torch) {
                ControlState current = streamEngine.cameraStreamer.controlState;
                // Copies the current control state with only torch inverted, so a torch that is on
                // becomes off and one that is off becomes on.
                ControlState controlState = ControlState.copy$default(current, 0.0, !engine.cameraStreamer.controlState.torch, null, 0.0, null, 0, null, null, null, null, 0, false, false, false, 16381);
                Update update = new Update(controlState, false);
                engine.cameraStreamer.applyUpdate(update);
                // Settings are sent after applyUpdate, so the peer receives the state that was
                // just applied.
                engine.sendCameraSettings(running.camera, controlState);
                engine.sendStatus();
            }
            return unit;
        }
        ResultKt.throwOnFailure(result);
        StreamEngine streamEngine = engine;
        // A null control channel means no PC session is attached, so capture is stopped. If a
        // session has attached in the meantime, capture keeps running.
        if (streamEngine.controlChannel == null) {
            streamEngine.stopCapture();
        }
        return Unit.INSTANCE;
    }
}
