/*
 * Painter that draws a whole image at offset zero with filter quality 1, its source size taken
 * from the bitmap at construction. Painter.draw calls setAlpha and setColorFilter only when those
 * values change, and here they just store them in alpha2 and colorFilter2. onDraw passes both to
 * CanvasScope.drawImage, with a destination sized to the rounded draw-context size. Offsets and
 * sizes are packed longs, with width or x in the high 32 bits and height or y in the low 32.
 */
package ui.painter;

import hashing.HashCombiner;

import geometry.Offset;
import geometry.Size;

import graphics.ColorUtils;
import graphics.FontFamilyResolver;
import graphics.ColorFilter;

import drawing.CanvasScope;

import units.Points;

import draw.DrawScope;

import internal.Intrinsics;

import ui.SizeUtils;

public final class BitmapPainter extends Painter {
    public final FontFamilyResolver image;
    public final long srcOffset;
    public final long srcSize;
    public final int filterQuality;
    public final long intrinsicSize;
    public float alpha2 = 1.0f;
    public ColorFilter colorFilter2;

    public BitmapPainter(FontFamilyResolver image) {
        this.image = image;
        this.srcOffset = 0L;
        this.srcSize = Points.packIntSize(image.bitmap.getWidth(), image.bitmap.getHeight());
        this.filterQuality = 1;
        // Both packed offset halves must be nonnegative and the source rectangle must fit inside
        // the bitmap, or IllegalArgumentException is thrown.
        if (((int) (this.srcOffset >> 32)) >= 0 && ((int) this.srcOffset) >= 0) {
            int width = (int) (this.srcSize >> 32);
            if (width >= 0) {
                int height = (int) (0xffffffffL & this.srcSize);
                if (height >= 0 && width <= image.bitmap.getWidth() && height <= image.bitmap.getHeight()) {
                    // The intrinsic size equals the full source size.
                    this.intrinsicSize = this.srcSize;
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    @Override
    public final void setAlpha(float alpha) {
        this.alpha2 = alpha;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter2 = colorFilter;
    }

    @Override
    public final long getIntrinsicSize() {
        // The stored packed int size is converted through Points.unpackIntSize before it is
        // returned.
        return Points.unpackIntSize(this.intrinsicSize);
    }

    /**
     * Draws the image scaled to the size of the draw context.
     */
    @Override
    public final void onDraw(DrawScope drawScope) {
        CanvasScope drawContext = drawScope.drawContext;
        long size = drawContext.size();
        float width = SizeUtils.width(size);
        // Width and height are rounded separately, so a 100.6 by 50.4 context gives a 101 by 50
        // destination.
        int roundToInt = Math.round(width);
        float height = SizeUtils.height(size);
        long srcOffset = this.srcOffset;
        int filterQuality = this.filterQuality;
        long srcSize = this.srcSize;
        CanvasScope.drawImage(drawScope, this.image, srcOffset, srcSize, Points.packIntSize(roundToInt, Math.round(height)), this.alpha2, this.colorFilter2, filterQuality, 328);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BitmapPainter)) {
            return false;
        }
        BitmapPainter bitmapPainter = (BitmapPainter) obj;
        // equals covers image, source offset, source size and filter quality, and ignores alpha2
        // and colorFilter2.
        if (!Intrinsics.areEqual(this.image, bitmapPainter.image)) {
            return false;
        }
        if (!Offset.equalsPacked(this.srcOffset, bitmapPainter.srcOffset)) {
            return false;
        }
        if (!Size.equalsPacked(this.srcSize, bitmapPainter.srcSize)) {
            return false;
        }
        return ColorUtils.equalsInt(this.filterQuality, bitmapPainter.filterQuality);
    }

    public final int hashCode() {
        // hashCode mixes the same four fields as equals, so equal painters hash alike.
        return Integer.hashCode(this.filterQuality) + HashCombiner.combineLong(HashCombiner.combineLong(this.image.hashCode() * 31, 31, this.srcOffset), 31, this.srcSize);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("BitmapPainter(image=");
        sb.append(this.image);
        sb.append(", srcOffset=");
        sb.append((Object) Offset.toStringPacked(this.srcOffset));
        sb.append(", srcSize=");
        Object packed = Size.toStringPacked(this.srcSize);
        sb.append((Object) packed);
        sb.append(", filterQuality=");
        int i = this.filterQuality;
        // Codes 0 to 3 map to None, Low, Medium and High, and any other code prints Unknown; the
        // constructor's 1 prints Low.
        String str = ColorUtils.equalsInt(i, 0) ? "None" : ColorUtils.equalsInt(i, 1) ? "Low" : ColorUtils.equalsInt(i, 2) ? "Medium" : ColorUtils.equalsInt(i, 3) ? "High" : "Unknown";
        sb.append((Object) str);
        sb.append(')');
        return sb.toString();
    }
}
