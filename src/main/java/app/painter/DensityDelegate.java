/*
 * Supplies density values by forwarding a() and n() to whatever densityHolder currently holds,
 * starting from EmptyDensitySource, and keeps the last layer that createLayer built.
 */
package app.painter;

import B.X_2;
import v2.j_2;

public final class DensityDelegate implements O0.b_2 {
    public X_2 layer;
    public DensitySource densityHolder = EmptyDensitySource.INSTANCE;

    @Override
    public final float a() {
        return this.densityHolder.getDensity().a();
    }

    public final X_2 createLayer(u2.c_2 block) {
        X_2 layer = new X_2(15, false);
        layer.e = (j_2) block;
        this.layer = layer;
        return layer;
    }

    @Override
    public final float n() {
        return this.densityHolder.getDensity().n();
    }
}
