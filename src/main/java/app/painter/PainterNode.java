/*
 * Sizes and draws a painter inside a layout node. Measurement and the four intrinsic queries go
 * through computeScaledSize. It uses the painter's intrinsic size, scaled by contentScale, only
 * when sizeToIntrinsics is set and the painter reports a size other than the constant
 * 9205357640488583168L. Drawing repeats that scaling against the actual draw size. It places the
 * result with alignment, translates the canvas, draws with alpha and colorFilter, and undoes the
 * translation. Fields are read on every call, so changing them affects the next measure or draw.
 */
package app.painter;

import A.i_2;
import B.X_2;
import U.n_2;
import graphics.l_2;
import j2.t_2;
import r0.E_2;
import r0.G_2;
import r0.H_2;
import r0.I_2;
import r0.N_2;
import r0.T_2;
import t0.F_2;
import t0.O_2;
import t0.o_2;
import t0.w_2;
import O0.a_2;

public final class PainterNode extends n_2 implements w_2, o_2 {
    public g0.b_2 painter;
    public boolean sizeToIntrinsics;
    public U.c_2 alignment;
    public I_2 contentScale;
    public float alpha;
    public l_2 colorFilter;

    /**
     * False when size equals the constant checked through a0.g_2.a, or when the component read by
     * a0.g_2.b is infinite or NaN.
     */
    public static boolean hasFiniteWidth(long size) {
        if (a0.g_2.a(size, 9205357640488583168L)) {
            return false;
        }
        float value = a0.g_2.b(size);
        return (Float.isInfinite(value) || Float.isNaN(value)) ? false : true;
    }

    /**
     * Same test as hasFiniteWidth, but on the component read by a0.g_2.d.
     */
    public static boolean hasFiniteHeight(long size) {
        if (a0.g_2.a(size, 9205357640488583168L)) {
            return false;
        }
        float value = a0.g_2.d(size);
        return (Float.isInfinite(value) || Float.isNaN(value)) ? false : true;
    }

    @Override
    public final int C(O_2 scope, E_2 measurable, int extent) {
        if (!shouldSizeToIntrinsics()) {
            return measurable.K(extent);
        }
        return Math.max(a_2.j(computeScaledSize(x2.a_2.b(0, extent, 7))), measurable.K(extent));
    }

    @Override
    public final int E(O_2 scope, E_2 measurable, int extent) {
        if (!shouldSizeToIntrinsics()) {
            return measurable.d(extent);
        }
        return Math.max(a_2.i(computeScaledSize(x2.a_2.b(extent, 0, 13))), measurable.d(extent));
    }

    /**
     * Both the flag and a painter intrinsic size different from the constant are required.
     */
    public final boolean shouldSizeToIntrinsics() {
        return this.sizeToIntrinsics && this.painter.d() != 9205357640488583168L;
    }

    /**
     * Bounded constraints without intrinsic sizing, or fixed constraints, return early from a_2.h
     * and a_2.g. Otherwise each finite intrinsic component is used and any other falls back to the
     * constraint value, then clamped. With intrinsic sizing, the source is scaled by contentScale.
     * If either clamped component is 0, scaledSize becomes 0L, which avoids scaling into an empty
     * area.
     */
    public final long computeScaledSize(long constraints) {
        boolean bounded = a_2.d(constraints) && a_2.c(constraints);
        boolean fixed = a_2.f(constraints) && a_2.e(constraints);
        if ((!shouldSizeToIntrinsics() && bounded) || fixed) {
            return a_2.a(constraints, a_2.h(constraints), 0, a_2.g(constraints), 0, 10);
        }
        long intrinsicSize = this.painter.d();
        int x = hasFiniteHeight(intrinsicSize) ? Math.round(a0.g_2.d(intrinsicSize)) : a_2.j(constraints);
        int y = hasFiniteWidth(intrinsicSize) ? Math.round(a0.g_2.b(intrinsicSize)) : a_2.i(constraints);
        long scaledSize = a0.h_2.h(x2.a_2.u(constraints, x), x2.a_2.t(constraints, y));
        if (shouldSizeToIntrinsics()) {
            long srcSize = a0.h_2.h(hasFiniteHeight(this.painter.d()) ? a0.g_2.d(this.painter.d()) : a0.g_2.d(scaledSize), hasFiniteWidth(this.painter.d()) ? a0.g_2.b(this.painter.d()) : a0.g_2.b(scaledSize));
            scaledSize = (a0.g_2.d(scaledSize) == 0.0f || a0.g_2.b(scaledSize) == 0.0f) ? 0L : T_2.i(srcSize, this.contentScale.a(srcSize, scaledSize));
        }
        return a_2.a(constraints, x2.a_2.u(constraints, Math.round(a0.g_2.d(scaledSize))), 0, x2.a_2.t(constraints, Math.round(a0.g_2.b(scaledSize))), 0, 10);
    }

    @Override
    public final G_2 c(H_2 scope, E_2 measurable, long constraints) {
        N_2 placeable = measurable.c(computeScaledSize(constraints));
        return scope.Q(placeable.d, placeable.e, t_2.d, new i_2(placeable, 3));
    }

    @Override
    public final void d(F_2 scope) {
        long drawSize;
        long intrinsicSize = this.painter.d();
        d0.b_2 drawContext = scope.d;
        long srcSize = a0.h_2.h(hasFiniteHeight(intrinsicSize) ? a0.g_2.d(intrinsicSize) : a0.g_2.d(drawContext.b()), hasFiniteWidth(intrinsicSize) ? a0.g_2.b(intrinsicSize) : a0.g_2.b(drawContext.b()));
        if (a0.g_2.d(drawContext.b()) != 0.0f && a0.g_2.b(drawContext.b()) != 0.0f) {
            drawSize = T_2.i(srcSize, this.contentScale.a(srcSize, drawContext.b()));
        } else {
            drawSize = 0;
        }
        int roundedX = Math.round(a0.g_2.d(drawSize));
        int roundedY = Math.round(a0.g_2.b(drawSize));
        long offset = this.alignment.a(l0.c_2.B(roundedX, roundedY), l0.c_2.B(Math.round(a0.g_2.d(drawContext.b())), Math.round(a0.g_2.b(drawContext.b()))), scope.getLayoutDirection());
        // The offset packs dx in the high 32 bits and dy in the low 32. For example, (3L << 32) |
        // 5 gives dx 3 and dy 5, and the int cast keeps negative halves signed.
        float dx = (int) (offset >> 32);
        float dy = (int) (offset & 4294967295L);
        ((X_2) drawContext.e.a).C(dx, dy);
        // The finally block reverses the translation even if painter.c throws, so later drawing is
        // not left shifted.
        try {
            this.painter.c(scope, drawSize, this.alpha, this.colorFilter);
        } finally {
            ((X_2) drawContext.e.a).C(-dx, -dy);
        }
        scope.c();
    }

    @Override
    public final int q(O_2 scope, E_2 measurable, int extent) {
        if (!shouldSizeToIntrinsics()) {
            return measurable.T(extent);
        }
        return Math.max(a_2.j(computeScaledSize(x2.a_2.b(0, extent, 7))), measurable.T(extent));
    }

    @Override
    public final boolean t0() {
        return false;
    }

    @Override
    public final String toString() {
        return "PainterModifier(painter=" + this.painter + ", sizeToIntrinsics=" + this.sizeToIntrinsics + ", alignment=" + this.alignment + ", alpha=" + this.alpha + ", colorFilter=" + this.colorFilter + ")";
    }

    @Override
    public final int u(O_2 scope, E_2 measurable, int extent) {
        if (!shouldSizeToIntrinsics()) {
            return measurable.V(extent);
        }
        return Math.max(a_2.i(computeScaledSize(x2.a_2.b(extent, 0, 13))), measurable.V(extent));
    }
}
