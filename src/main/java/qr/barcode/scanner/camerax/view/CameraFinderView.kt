/*
 * Draws a finder frame over the camera preview and reports pinches as scale factors. The frame is
 * recalculated whenever the view's size, the safe area or the style changes, so finderRect and
 * captureRect always reflect the latest of the three. Until setSafePosition gives a non-empty
 * area, the frame is empty and nothing is drawn. captureRect hands out a copy, so callers may
 * change it without moving the finder.
 */
package qr.barcode.scanner.camerax.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.min

/** How the finder is drawn: not at all, as four corners, or as four corners of a wide strip. */
enum class FinderStyle { NONE, CORNERS_ONLY, CORNER_HORIZONTAL }

/**
 * The finder over the camera preview: a frame centred in the safe area between the top and bottom
 * bars. A pinch on it is reported to the scale listener.
 */
class CameraFinderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Called once for each step of a pinch.
     */
    fun interface OnScaleListener {
        fun onScale(scaleFactor: Float)
    }

    /** The finder in this view's coordinates; empty until the safe area is known. */
    val finderRect = Rect()
    private var safeTop = 0
    /**
     * Kept as a float and truncated when the frame is calculated.
     */
    private var safeBottom = 0f
    /**
     * The default until setFinderStyle changes it.
     */
    private var finderStyle = FinderStyle.CORNERS_ONLY
    private var scaleListener: OnScaleListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // A stroke of 4dp, converted to pixels.
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is relative to the previous pinch step, not to the start of the pinch.
            // Returning true lets the detector keep measuring from the current span.
            scaleListener?.onScale(detector.scaleFactor)
            return true
        }
    })

    /** The part of the preview a capture keeps: the finder, or the whole view when none is drawn. */
    val captureRect: Rect get() = if (finderStyle == FinderStyle.NONE) Rect(0, 0, width, height) else Rect(finderRect)

    /** The safe area runs from [top] to [bottom], in this view's coordinates. */
    fun setSafePosition(top: Int, bottom: Float) {
        safeTop = top
        safeBottom = bottom
        // Recalculated at once, so finderRect is correct as soon as the call returns.
        updateFinderRect()
    }

    fun setFinderStyle(style: FinderStyle) {
        finderStyle = style
        updateFinderRect()
    }

    fun setOnScaleListener(listener: OnScaleListener?) {
        // Passing null stops pinches from being reported; the gestures are still consumed.
        scaleListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Covers the first layout, when width changes from 0 and the frame can be placed.
        updateFinderRect()
    }

    /** A square of three quarters of the safe area's shorter side, or a strip 0.9 of the width and a third as high. */
    private fun updateFinderRect() {
        // The area's height in whole pixels. For example, safeTop 200 with safeBottom 1800.7 gives
        // 1600.
        val areaHeight = safeBottom.toInt() - safeTop
        // Width is 0 before layout, and a non-positive height means the bars meet or overlap;
        // either way the frame is cleared.
        if (width == 0 || areaHeight <= 0) {
            finderRect.setEmpty()
        } else {
            // With a width of 1080 and an area of 1600, side is 1080 * 3 / 4 = 810.
            val side = min(width, areaHeight) * 3 / 4
            // A strip is 1080 * 9 / 10 = 972 wide and 324 high. Both sizes use integer division.
            val w = if (finderStyle == FinderStyle.CORNER_HORIZONTAL) width * 9 / 10 else side
            val h = if (finderStyle == FinderStyle.CORNER_HORIZONTAL) w / 3 else side
            val centerX = width / 2
            val centerY = safeTop + areaHeight / 2
            // The square from the example is centred at (540, 1000), which gives Rect(135, 595,
            // 945, 1405).
            finderRect.set(centerX - w / 2, centerY - h / 2, centerX + w / 2, centerY + h / 2)
        }
        // Redraws even when the frame was cleared, so stale corners disappear.
        invalidate()
    }

    /**
     * Every touch goes to the scale detector, and its result decides whether this view keeps the
     * gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = scaleDetector.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        if (finderStyle == FinderStyle.NONE || finderRect.isEmpty) return
        val r = finderRect
        // Each corner arm is a sixth of the shorter side, for example 810 / 6 = 135 pixels for the
        // square.
        val arm = min(r.width(), r.height()) / 6f
        // Each pair holds a corner's x and an arm signed to point inwards, so the right-hand
        // corners draw leftwards.
        for ((x, dx) in listOf(r.left.toFloat() to arm, r.right.toFloat() to -arm)) {
            for ((y, dy) in listOf(r.top.toFloat() to arm, r.bottom.toFloat() to -arm)) {
                canvas.drawLine(x, y, x + dx, y, paint)
                // Each corner gets one horizontal and one vertical arm, which gives 8 lines in
                // all.
                canvas.drawLine(x, y, x, y + dy, paint)
            }
        }
    }
}
