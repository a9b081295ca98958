/*
 * Overrides the SpanCheckerBase check so it reports true only for sequences that are Android
 * PrecomputedText instances.
 */
package text.emoji;

import android.text.PrecomputedText;

import support.SpanCheckerBase;

public final class PrecomputedTextChecker extends SpanCheckerBase {

    @Override
    public boolean isPrecomputed(CharSequence charSequence) {
        return charSequence instanceof PrecomputedText;
    }

    public PrecomputedTextChecker(int id) {
        super(id);
    }
}
