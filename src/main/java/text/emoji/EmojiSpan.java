/*
 * Replaces a character range with a single glyph drawn in the rasterizer's typeface, scaled so its
 * height matches the paint's ascent-to-descent span. getSize reads the glyph's stored height and
 * width through a BufferIterator and sets scale and scaledWidth. draw uses scaledWidth as the
 * width of the background rectangle, and scaledWidth is -1 until getSize has run. draw merges any
 * other character styles over the range into a reused TextPaint. It then draws two chars from
 * rasterizer.b.g at offset rasterizer.a * 2, with the typeface swapped in and then restored.
 */
package text.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

import app.compat.d_2;
import buffer.table.BufferIterator;
import text.emoji.i_2;
import text.emoji.t_2;

public final class EmojiSpan extends ReplacementSpan {

    public final Paint.FontMetricsInt fontMetrics;

    public final t_2 rasterizer;

    public short scaledWidth;

    public TextPaint cachedPaint;

    public float scale;

    public EmojiSpan(t_2 emojiMetadata) {
        fontMetrics = new Paint.FontMetricsInt();
        scaledWidth = -1;
        scale = 1f;

        d_2.n("rasterizer cannot be null", emojiMetadata);
        rasterizer = emojiMetadata;
    }


    @Override public void draw(Canvas canvas, CharSequence text,
        int start, int end, float x, int top, int y, int bottom,
        Paint paint
    ) {
        final TextPaint workPaint;
        if (text instanceof Spanned) {
            CharacterStyle[] spans =
                ((Spanned) text).getSpans(start, end, CharacterStyle.class);

            // When no other CharacterStyle covers the range, the incoming paint is used directly
            // and no copy is made.
            if (spans.length == 0 || (spans.length == 1 && spans[0] == this)) {
                workPaint = paint instanceof TextPaint ? (TextPaint) paint : null;

            } else {
                TextPaint tempTextPaint = cachedPaint;

                if (tempTextPaint == null) {
                    tempTextPaint = new TextPaint();
                    cachedPaint = tempTextPaint;
                }

                // cachedPaint is reused across draws, and set(paint) overwrites it each time so
                // styles from an earlier draw do not carry over.
                tempTextPaint.set(paint);

                // Styles are applied in span order, so a later span wins where two of them set the
                // same property.
                for (int i = 0, size = spans.length; i < size; i++)
                    spans[i].updateDrawState(tempTextPaint);

                workPaint = tempTextPaint;
            }

        } else {
            workPaint = paint instanceof TextPaint ? (TextPaint) paint : null;
        }

        // paint background
        if (workPaint != null && workPaint.bgColor != 0) {
            // Style and color are saved and restored so the glyph is drawn in the text color and
            // not the background color.
            Paint.Style oldStyle = workPaint.getStyle();
            int oldColor = workPaint.getColor();
            float right = x + scaledWidth;

            workPaint.setColor(workPaint.bgColor);
            workPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, right, bottom, workPaint);

            workPaint.setStyle(oldStyle);
            workPaint.setColor(oldColor);
        }

        i_2.a();

        // When the paint is not a TextPaint, drawing falls back to the raw paint.
        Paint renderPaint = workPaint != null ? workPaint : paint;

        Typeface emojiFont = (Typeface) rasterizer.b.f;
        // The paint is shared with the surrounding text, so its typeface is put back after the
        // glyph is drawn.
        Typeface oldTypeface = renderPaint.getTypeface();
        renderPaint.setTypeface(emojiFont);
        canvas.drawText((char[]) rasterizer.b.g, rasterizer.a * 2, 2, x, y, renderPaint);
        renderPaint.setTypeface(oldTypeface);
    }


    @Override public int getSize(Paint paint, CharSequence text,
        int start, int end, Paint.FontMetricsInt _fm
    ) {
        paint.getFontMetricsInt(fontMetrics);
        // For example, ascent -40 and descent 10 give a target height of 50 pixels.
        int emojiHeight = Math.abs(fontMetrics.descent - fontMetrics.ascent);
        float fontSize = emojiHeight * 1.0f;
        float ratio;

        // field 14 of the metadata table holds the glyph height, field 12 its width
        t_2 emojiMetadata = rasterizer;
        BufferIterator item = emojiMetadata.c();
        int heightOffset = item.readShortField(14);
        // With a target of 50 and a stored height of 100, ratio is 0.5. A missing field makes the
        // divisor 0, which gives a float Infinity and not an exception.
        ratio = fontSize / (heightOffset != 0 ? ((ByteBuffer) item.buffer).getShort(heightOffset + item.index) : (short) 0);

        scale = ratio;
        emojiMetadata = rasterizer;
        item = emojiMetadata.c();
        heightOffset = item.readShortField(14);
        int bboxHeight = heightOffset != 0 ? ((ByteBuffer) item.buffer).getShort(heightOffset + item.index) : 0;
        emojiMetadata = rasterizer;
        item = emojiMetadata.c();
        int widthOffset = item.readShortField(12);
        // The stored width is multiplied by ratio and truncated to a short, so a width of 120 at
        // ratio 0.5 gives 60.
        scaledWidth = (short) ((widthOffset != 0 ? ((ByteBuffer) item.buffer).getShort(widthOffset + item.index) : (short) 0) * ratio);

        // The paint's own metrics are passed back, so the line height follows the font and not the
        // glyph.
        if (_fm != null) {
            _fm.ascent = fontMetrics.ascent;
            _fm.descent = fontMetrics.descent;
            _fm.top = fontMetrics.top;
            _fm.bottom = fontMetrics.bottom;
        }

        return scaledWidth;
    }
}
