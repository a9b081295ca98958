/*
 * Holds matching arrays of colours and stop positions built from lists or fixed two- and
 * three-stop layouts, and also maps coordinates from a view's space into window space.
 * calculateMatrix resets the output and mapPointsInView recurses to the topmost View ancestor,
 * applying the window location there and then, for each view back down, its negated scroll and
 * left/top offset, followed by its own transform if it is not identity. The positions array is
 * overwritten as a scratch matrix and colors receives window coordinates, so mapping clobbers both
 * and calls on one instance must not overlap.
 */
package app.color;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import graphics.MatrixConversions;
import graphics.MatrixOps;

import java.util.ArrayList;

import transforms.PointMath;
import transforms.ViewMapper;

public final class GradientColors implements ViewMapper {
    public final float[] positions;
    public final int[] colors;
    /**
     * The size comes from colors, so positions needs at least as many entries; a null element
     * fails when unboxed.
     */
    public GradientColors(ArrayList<Integer> colors, ArrayList<Float> positions) {
        int size = colors.size();
        this.colors = new int[size];
        this.positions = new float[size];
        for (int i = 0; i < size; i++) {
            this.colors[i] = colors.get(i);
            this.positions[i] = positions.get(i);
        }
    }

    /**
     * Two stops placed at 0 and 1.
     */
    public GradientColors(int color1, int color2) {
        this.colors = new int[]{color1, color2};
        this.positions = new float[]{0.0f, 1.0f};
    }

    /**
     * Three stops at 0, 0.5 and 1.
     */
    public GradientColors(int color1, int color2, int color3) {
        this.colors = new int[]{color1, color2, color3};
        this.positions = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * The array is stored by reference, and colors is a two-slot buffer that receives window
     * coordinates during mapping.
     */
    public GradientColors(float[] positions) {
        this.positions = positions;
        this.colors = new int[2];
    }
    @Override
    public void calculateMatrix(View view, float[] values) {
        MatrixOps.reset(values);
        mapPointsInView(view, values);
    }
    public void mapPointsInView(View view, float[] values) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            // Ancestors are handled first, so outer offsets are multiplied into values before this
            // view's own.
            mapPointsInView(parentView, values);
            // Scroll is negated: a parent scrolled right by 10 shifts its content left by 10.
            float scrollX = -(float) view.getScrollX();
            float scrollY = -(float) view.getScrollY();
            float[] shiftInViewMatrix = this.positions;
            MatrixOps.reset(shiftInViewMatrix);
            MatrixOps.translate(shiftInViewMatrix, scrollX, scrollY);
            PointMath.multiply(values, shiftInViewMatrix);
            float left = view.getLeft();
            float top = view.getTop();
            MatrixOps.reset(shiftInViewMatrix);
            MatrixOps.translate(shiftInViewMatrix, left, top);
            PointMath.multiply(values, shiftInViewMatrix);
        } else {
            // This branch is the top of the View chain, where the window location stands in for
            // left/top; it needs colors to hold at least two ints.
            int[] cooords = this.colors;
            float[] shiftInViewMatrix = this.positions;
            view.getLocationInWindow(cooords);
            float scrollX = -(float) view.getScrollX();
            float scrollY = -(float) view.getScrollY();
            MatrixOps.reset(shiftInViewMatrix);
            MatrixOps.translate(shiftInViewMatrix, scrollX, scrollY);
            PointMath.multiply(values, shiftInViewMatrix);
            float offsetX = cooords[0];
            float offsetY = cooords[1];
            MatrixOps.reset(shiftInViewMatrix);
            MatrixOps.translate(shiftInViewMatrix, offsetX, offsetY);
            PointMath.multiply(values, shiftInViewMatrix);
        }
        Matrix matrixValues = view.getMatrix();
        // The view's own transform is applied last, and only when it is not identity.
        if (!matrixValues.isIdentity()) {
            float[] shiftInViewMatrix = this.positions;
            MatrixConversions.setFrom(matrixValues, shiftInViewMatrix);
            PointMath.multiply(values, shiftInViewMatrix);
        }
    }
}
