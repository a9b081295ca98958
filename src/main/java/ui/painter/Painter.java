package ui.painter;

import canvas.Canvas;

import density.Density;

import geometry.LayoutDirection;

import graphics.ColorFilter;

import drawing.DrawContext;

import draw.DrawScope;

import internal.Intrinsics;

import ui.SizeUtils;

/**
 * Base class for objects that draw into a DrawScope with a given alpha, color filter and size.
 */
public abstract class Painter {
    /**
     * Intrinsic size of the content drawn by this painter.
     */
    public abstract long getIntrinsicSize();

    /**
     * Called to draw this painter into the provided DrawScope
     */
    public abstract void onDraw(DrawScope drawScope);

    public float alpha = 1.0F;
    public ColorFilter colorFilter;
    public LayoutDirection layoutDirection = LayoutDirection.Ltr;
    public Density density;

    /**
     * Applies the opacity to use when drawing the painter.
     */
    public abstract void setAlpha(float alpha);

    /**
     * Applies the optional [ColorFilter] to use when drawing the painter.
     */
    public abstract void setColorFilter(ColorFilter colorFilter);

    /**
     * Pushes alpha and color filter to the subclass only when they differ from the cached values.
     * onDraw then runs only when alpha is above zero and both width and height of size are
     * positive.
     */
    public final void draw(DrawScope drawScope, long size, float alpha, ColorFilter colorFilter) {
        if (this.alpha != alpha) {
            setAlpha(alpha);
            this.alpha = alpha;
        }
        if (!Intrinsics.areEqual(this.colorFilter, colorFilter)) {
            setColorFilter(colorFilter);
            this.colorFilter = colorFilter;
        }
        LayoutDirection layoutDirection = drawScope.getLayoutDirection();
        if (this.layoutDirection != layoutDirection) {
            this.layoutDirection = layoutDirection;
        }
        DrawContext drawContext = drawScope.drawContext;
        // Each value is how much the draw area exceeds size in that dimension. A 200 x 100 area
        // with a 150 x 100 size gives 50 and 0.
        float width = SizeUtils.width(drawContext.size()) - SizeUtils.width(size);
        float height = SizeUtils.height(drawContext.size()) - SizeUtils.height(size);
        ((Canvas) drawContext.canvasHolder.transformer).setBounds(0.0F, 0.0F, width, height);
        // The negated setBounds call runs on the normal path, when drawing is skipped, and when
        // onDraw throws.
        if (alpha > 0.0F) {
            try {
                if (SizeUtils.width(size) > 0.0F && SizeUtils.height(size) > 0.0F) {
                    onDraw(drawScope);
                }
            } catch (Throwable e) {
                ((Canvas) drawContext.canvasHolder.transformer).setBounds(-0.0F, -0.0F, -width, -height);
                throw e;
            }
        }
        ((Canvas) drawContext.canvasHolder.transformer).setBounds(-0.0F, -0.0F, -width, -height);
    }
}
