/*
 * Draw node that runs drawBlock against the scope, then calls c() on that same scope.
 */
package app.painter;

import U.n_2;
import t0.F_2;
import t0.o_2;

public final class DrawAndEndNode extends n_2 implements o_2 {
    public u2.c_2 drawBlock;

    @Override
    public final void d(F_2 scope) {
        this.drawBlock.i(scope);
        scope.c();
    }
}
