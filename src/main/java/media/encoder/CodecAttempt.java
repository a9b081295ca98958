/*
 * Pairs one MediaFormat to try with the EffectiveConfig that is reported if the codec accepts it.
 */
package media.encoder;

import android.media.MediaFormat;

public final class CodecAttempt {

    public final MediaFormat format;

    public final EffectiveConfig effective;

    public CodecAttempt(MediaFormat format, EffectiveConfig effective) {
        this.format = format;
        this.effective = effective;
    }
}
