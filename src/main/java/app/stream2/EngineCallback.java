/*
 * Function1 that takes an Integer bitrate and passes it to the engine's encoder, doing nothing
 * when that encoder is null. It returns Unit.
 */
package app.stream2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import media.encoder.VideoEncoder;

public final class EngineCallback implements Function1 {
    public final int kind;
    public final StreamEngine engine;

    public EngineCallback(StreamEngine streamEngine, int kind) {
        this.kind = kind;
        this.engine = streamEngine;
    }

    @Override
    public final Object invoke(Object value) {
        // Both branches behave the same, and any kind other than 0 takes the default branch.
        switch (this.kind) {
            case 0:
                // The value must be a non-null Integer, or unboxing throws. engine.encoder is read
                // at call time, so a replaced encoder receives later updates.
                int bitrate = ((Integer) value).intValue();
                VideoEncoder videoEncoder = this.engine.encoder;
                if (videoEncoder != null) {
                    videoEncoder.setBitrate(bitrate);
                }
                return Unit.INSTANCE;
            default:
                int bitrateValue = ((Integer) value).intValue();
                VideoEncoder currentEncoder = this.engine.encoder;
                if (currentEncoder != null) {
                    currentEncoder.setBitrate(bitrateValue);
                }
                return Unit.INSTANCE;
        }
    }
}
