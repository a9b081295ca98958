/*
 * Draw node that only runs drawBlock against the given scope, with no follow-up call.
 */
package app.painter;

import U.n_2;
import t0.F_2;
import t0.o_2;

public final class DrawNode extends n_2 implements o_2 {
    public u2.c_2 drawBlock;

    @Override
    public final void d(F_2 scope) {
        this.drawBlock.i(scope);
    }
}
