package app.factories;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import kotlin.jvm.functions.Function1;

/** AndroidView factory: kind 3 makes the camera preview's SurfaceView and adds the callback that feeds its surface to the engine. */
public final class FactoryLambda implements Function1 {
    public final int kind;
    public final Object callback;

    public FactoryLambda(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        SurfaceView view = new SurfaceView((Context) obj);
        view.getHolder().addCallback((SurfaceHolder.Callback) this.callback);
        return view;
    }
}
