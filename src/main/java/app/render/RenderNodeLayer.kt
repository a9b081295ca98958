/*
 * Wraps an android.view.RenderNode behind the d_2 layer interface. Most property setters store the
 * value in a field and push it to the node, and the matching getters return the stored field, not
 * a value read back from the node. w positions the node, H sets the pivot, updateClip turns the
 * clip flag and outline presence into bounds or outline clipping, and applyLayerStrategy turns a
 * compositing strategy into a layer type and overlapping-rendering flag. C records drawing: it
 * opens the node's display list, swaps the recording canvas and draw-scope state into drawContext
 * and the owner, runs the block, then restores them. r then draws the recorded node into a
 * DisplayListCanvas.
 */
package app.render

import android.graphics.Matrix
import android.graphics.Outline
import android.os.Build
import android.view.DisplayListCanvas
import android.view.RenderNode
import android.view.View
import graphics.I_2
import graphics.q_2
import graphics.r_2
import app.render.b_2
import app.render.d_2
import app.render.l_2
import app.render.m_2
import java.util.concurrent.atomic.AtomicBoolean
import u0.t_2

internal class RenderNodeLayer(
    ownerView: t_2,
    private val drawContext: r_2,
    private val owner: d0.b_2
) : d_2 {
    private val renderNode = RenderNode.create("Compose", ownerView)
    /**
     * Packed size set by w. As w uses it, O0.j_2.c gives the horizontal extent and O0.j_2.b gives
     * the vertical extent.
     */
    private var size = 0L
    /**
     * Set by B and read only in C, where it can enlarge the recording area beyond size.
     */
    private var outlineSize = 0L
    /**
     * Last requested strategy, returned by L. The value actually passed to applyLayerStrategy can
     * differ from it.
     */
    private var compositingStrategy = 0
    /**
     * Fixed at 3, returned by G and checked in p.
     */
    private val defaultStrategy = 3
    private var alpha = 1f
    private var scaleX = 1f
    private var scaleY = 1f
    private var translationX = 0f
    private var translationY = 0f
    private var elevation = 0f
    private var ambientShadowColor = I_2.t()
    private var spotShadowColor = I_2.t()
    private var rotationX = 0f
    private var rotationY = 0f
    private var rotation = 0f
    private var cameraDistance = 8f
    /**
     * True after H gets a position that l0.c_2.m0 accepts. While it is true, w moves the pivot to
     * the centre whenever the size changes.
     */
    private var pivotCentered = false
    private var clip = false
    private var hasOutline = false

    companion object {
        /**
         * Shared by all instances for as long as the class is loaded.
         */
        private val firstRun = AtomicBoolean(true)
    }

    init {
        // getAndSet(false) is atomic, so even when layers are created at the same time, only one
        // constructor runs this block.
        if (firstRun.getAndSet(false)) {
            // Sets every property to its current value once, on the first layer created
            renderNode.setScaleX(renderNode.getScaleX())
            renderNode.setScaleY(renderNode.getScaleY())
            renderNode.setTranslationX(renderNode.getTranslationX())
            renderNode.setTranslationY(renderNode.getTranslationY())
            renderNode.setElevation(renderNode.getElevation())
            renderNode.setRotation(renderNode.getRotation())
            renderNode.setRotationX(renderNode.getRotationX())
            renderNode.setRotationY(renderNode.getRotationY())
            renderNode.setCameraDistance(renderNode.getCameraDistance())
            renderNode.setPivotX(renderNode.getPivotX())
            renderNode.setPivotY(renderNode.getPivotY())
            renderNode.setClipToOutline(renderNode.getClipToOutline())
            renderNode.setClipToBounds(false)
            renderNode.setAlpha(renderNode.getAlpha())
            renderNode.isValid()
            renderNode.setLeftTopRightBottom(
                0,
                0,
                0,
                0,
            )
            renderNode.offsetLeftAndRight(0)
            renderNode.offsetTopAndBottom(0)

            // Same API 28 guard as the shadow colour setters z and q.
            if (Build.VERSION.SDK_INT >= 28) {
                m_2.a.c(
                    renderNode,
                    m_2.a.a(renderNode)
                )
                m_2.a.d(
                    renderNode,
                    m_2.a.b(renderNode)
                )
            }
            l_2.a.a(renderNode)
            renderNode.setLayerType(View.LAYER_TYPE_NONE)
            renderNode.setHasOverlappingRendering(renderNode.hasOverlappingRendering())
        }

        // Every instance starts with bounds clipping off and strategy 0 applied. Strategy 0 falls
        // to the last branch of applyLayerStrategy: layer type NONE and overlapping rendering
        // true.
        renderNode.setClipToBounds(false)
        applyLayerStrategy(0)
        compositingStrategy = 0
        // Reads the static field; its value is not used
        b0.t_2.h
    }

    /**
     * Example: with clip on and no outline, only bounds clipping is enabled. With clip on and an
     * outline, only outline clipping is enabled. With clip off, both are off. Each node setter
     * runs only when its value differs from the recorded one.
     */
    private fun updateClip() {
        val usePerformantPath = clip && !hasOutline
        val useOutlinePath = clip && hasOutline

        if (usePerformantPath != clipToBoundsApplied) {
            clipToBoundsApplied = usePerformantPath
            renderNode.setClipToBounds(usePerformantPath)
        }

        if (useOutlinePath != clipToOutlineApplied) {
            clipToOutlineApplied = useOutlinePath
            renderNode.setClipToOutline(useOutlinePath)
        }
    }

    /**
     * Record the values updateClip last pushed to the node.
     */
    private var clipToBoundsApplied = false
    private var clipToOutlineApplied = false

    override fun r(canvas: q_2) {
        // The converted canvas is cast to DisplayListCanvas, so any other canvas type throws
        // ClassCastException.
        val androidCanvas = b0.d_2.a(canvas)
        (androidCanvas as DisplayListCanvas).drawRenderNode(renderNode)
    }

    /**
     * Returns the node's isValid flag.
     */
    override fun l(): Boolean = renderNode.isValid

    override fun g() {
    }

    override fun o() {
        l_2.a.a(renderNode)
    }

    /**
     * Example: x 10, y 20 and a size of 100 by 50 give bounds (10, 20, 110, 70). If the size
     * changed and the pivot is centred, the pivot moves to (50, 25).
     */
    override fun w(x: Int, y: Int, size: Long) {
        renderNode.setLeftTopRightBottom(x, y, O0.j_2.c(size) + x, O0.j_2.b(size) + y)
        if (!O0.j_2.a(this.size, size)) {
            if (pivotCentered) {
                renderNode.setPivotX(O0.j_2.c(size) / 2f)
                renderNode.setPivotY(O0.j_2.b(size) / 2f)
            }
            this.size = size
        }
    }

    /**
     * If position passes l0.c_2.m0, the pivot is centred and kept centred by w. Otherwise the two
     * values that a0.c_2.d and a0.c_2.e extract from position are used as a fixed pivot.
     */
    override fun H(position: Long) {
        if (l0.c_2.m0(position)) {
            pivotCentered = true
            renderNode.setPivotX(O0.j_2.c(size) / 2f)
            renderNode.setPivotY(O0.j_2.b(size) / 2f)
        } else {
            pivotCentered = false
            renderNode.setPivotX(a0.c_2.d(position))
            renderNode.setPivotY(a0.c_2.e(position))
        }
    }

    override fun d(alpha: Float) {
        this.alpha = alpha
        renderNode.setAlpha(alpha)
    }

    override fun m(scaleX: Float) {
        this.scaleX = scaleX
        renderNode.setScaleX(scaleX)
    }

    override fun e(scaleY: Float) {
        this.scaleY = scaleY
        renderNode.setScaleY(scaleY)
    }

    /**
     * Allocated on the first call to t and reused afterwards. Each call overwrites the same
     * instance, so callers share it.
     */
    private var matrix: Matrix? = null

    override fun t(): Matrix {
        var matrix = this.matrix
        if (matrix == null) {
            matrix = Matrix()
            this.matrix = matrix
        }
        renderNode.getMatrix(matrix)
        return matrix
    }

    override fun c(translationX: Float) {
        this.translationX = translationX
        renderNode.setTranslationX(translationX)
    }

    override fun j(translationY: Float) {
        this.translationY = translationY
        renderNode.setTranslationY(translationY)
    }

    override fun u(elevation: Float) {
        this.elevation = elevation
        renderNode.setElevation(elevation)
    }

    override fun z(ambientShadowColor: Long) {
        if (Build.VERSION.SDK_INT >= 28) {
            this.ambientShadowColor = ambientShadowColor
            m_2.a.c(
                renderNode,
                I_2.C(ambientShadowColor)
            )
        }
    }

    override fun q(spotShadowColor: Long) {
        // Below API 28 the value is neither stored nor applied, so y keeps returning the previous
        // colour.
        if (Build.VERSION.SDK_INT >= 28) {
            this.spotShadowColor = spotShadowColor
            m_2.a.d(
                renderNode,
                I_2.C(spotShadowColor)
            )
        }
    }

    override fun n(rotationX: Float) {
        this.rotationX = rotationX
        renderNode.setRotationX(rotationX)
    }

    override fun b(rotationY: Float) {
        this.rotationY = rotationY
        renderNode.setRotationY(rotationY)
    }

    override fun i(rotationZ: Float) {
        this.rotation = rotationZ
        renderNode.setRotation(rotationZ)
    }

    override fun k(distance: Float) {
        this.cameraDistance = distance
        renderNode.setCameraDistance(-distance)
    }

    /**
     * A null outline clears hasOutline, so updateClip falls back to bounds clipping when clip is
     * on.
     */
    override fun B(outline: Outline?, outlineSize: Long) {
        this.outlineSize = outlineSize
        renderNode.setOutline(outline)
        hasOutline = outline != null
        updateClip()
    }

    override fun K(clipToBounds: Boolean) {
        this.clip = clipToBounds
        updateClip()
    }

    /**
     * The requested value is always stored. It is applied only when a0.f_2.v(strategy, 1) is false
     * and I_2.o(defaultStrategy, 3) is true; otherwise 1 is applied.
     */
    override fun p(compositingStrategy: Int) {
        this.compositingStrategy = compositingStrategy
        if (!a0.f_2.v(compositingStrategy, 1) && I_2.o(defaultStrategy, 3)) {
            applyLayerStrategy(this.compositingStrategy)
        } else {
            applyLayerStrategy(1)
        }
    }

    override fun L(): Int {
        return compositingStrategy
    }

    override fun a(): Float {
        return alpha
    }

    override fun s(): Float {
        return scaleX
    }

    override fun D(): Float {
        return scaleY
    }

    override fun J(): Float {
        return translationX
    }

    override fun v(): Float {
        return translationY
    }

    override fun A(): Float {
        return elevation
    }

    override fun I(): Long {
        return ambientShadowColor
    }

    override fun y(): Long {
        return spotShadowColor
    }

    override fun M(): Float {
        return rotationX
    }

    override fun x(): Float {
        return rotationY
    }

    override fun F(): Float {
        return rotation
    }

    override fun E(): Float {
        return cameraDistance
    }

    override fun G(): Int {
        return defaultStrategy
    }

    /**
     * Strategy 1 gives layer type HARDWARE with overlapping rendering true. Strategy 2 gives NONE
     * with overlapping false. Any other value gives NONE with overlapping true. The layer paint is
     * cleared each time.
     */
    private fun applyLayerStrategy(compositingStrategy: Int) {
        val usingLayerPaint: Boolean
        val hardwareLayer: Boolean
        if (a0.f_2.v(compositingStrategy, 1)) {
            hardwareLayer = true
            usingLayerPaint = true
        } else if (a0.f_2.v(compositingStrategy, 2)) {
            hardwareLayer = false
            usingLayerPaint = false
        } else {
            hardwareLayer = true
            usingLayerPaint = false
        }
        renderNode.setLayerType(
            if (usingLayerPaint) {
                View.LAYER_TYPE_HARDWARE
            } else {
                View.LAYER_TYPE_NONE
            }
        )
        renderNode.setLayerPaint(null)
        renderNode.setHasOverlappingRendering(hardwareLayer)
    }

    override fun C(
        density: O0.b_2,
        layoutDirection: O0.k_2,
        layer: b_2,
        block: A0.k_2
    ) {
        // Each side of the recording area is the larger of size and outlineSize. Example: a size
        // of 100 by 50 and an outline size of 120 by 40 record 120 by 50.
        val start = renderNode.start(
            Math.max(O0.j_2.c(size), O0.j_2.c(outlineSize)),
            Math.max(O0.j_2.b(size), O0.j_2.b(outlineSize))
        )
        try {
            // Saves the canvas that drawContext.a() currently holds, before the recording canvas
            // replaces it.
            val previousCanvas = drawContext.a().v()
            drawContext.a().w(start)
            val blockCallback = drawContext.a()
            val drawSize = l0.c_2.t0(size)
            // Saves all five scope values before they are overwritten, so the caller's draw state
            // comes back after the block.
            val previousDensity = owner.X().k()
            val previousLayoutDirection = owner.X().n()
            val previousCanvas1 = owner.X().i()
            val previousSize = owner.X().o()
            val previousLayer = owner.X().l()
            val scope = owner.X()
            scope.y(density)
            scope.A(layoutDirection)
            scope.x(blockCallback)
            scope.B(drawSize)
            scope.z(layer)
            // Paired with blockCallback.a() in the finally below, so the block always runs between
            // the two calls.
            blockCallback.e()
            try {
                block.i(owner)
            } finally {
                blockCallback.a()
                val restoreScope = owner.X()
                restoreScope.y(previousDensity)
                restoreScope.A(previousLayoutDirection)
                restoreScope.x(previousCanvas1)
                restoreScope.B(previousSize)
                restoreScope.z(previousLayer)
            }

            drawContext.a().w(previousCanvas)
        } finally {
            // Runs even if drawing throws, so every start is closed with an end.
            renderNode.end(start)
        }
    }
}
