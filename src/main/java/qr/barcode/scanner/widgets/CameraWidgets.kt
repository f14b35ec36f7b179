/*
 * Three camera-screen views. A touch view records a dragged rectangle and notifies one listener
 * when the finger lifts. A text view shows a category and places itself above the finder
 * rectangle. A third text view formats the credit count through a plural resource.
 */
package qr.barcode.scanner.widgets

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import qr.barcode.scanner.data.category.CategoryData

/** A rectangle the user drags out; when it is let go it becomes [currentBound] and the listener runs. */
class BoundsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var currentBound: Rect? = null
        private set
    private val dragged = Rect()
    private var startX = 0
    private var startY = 0
    private var listener: (() -> Any?)? = null
    private val paint = Paint().apply {
        color = Color.CYAN
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    fun setOnBoundsClickListener(listener: () -> Any?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = x
                startY = y
                dragged.setEmpty()
            }
            // Normalised with min and max so a drag in any direction gives a valid rect: a start
            // at (100, 200) with the finger at (40, 260) gives (40, 200, 100, 260).
            MotionEvent.ACTION_MOVE -> dragged.set(minOf(startX, x), minOf(startY, y), maxOf(startX, x), maxOf(startY, y))
            // A tap with no move leaves the rect empty, so the previous bound is kept and the
            // listener is not called.
            MotionEvent.ACTION_UP -> if (!dragged.isEmpty) {
                currentBound = Rect(dragged)
                listener?.invoke()
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // Once a bound exists, it is drawn instead of the drag in progress.
        canvas.drawRect(currentBound ?: dragged, paint)
    }
}

/** The current category's icon and name, just above the finder. */
class CategoryImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setCategory(category: CategoryData, finderRect: Rect) {
        text = listOf(category.icon, category.name).filter { it.isNotEmpty() }.joinToString(" ")
        // Uses the view's current height, which is 0 before layout. A finder top of 300 px with a
        // 48 px tall view gives 252, and a negative result is clamped to 0.
        translationY = (finderRect.top - height).coerceAtLeast(0).toFloat()
    }
}

/** The recognitions a non-VIP user has left. */
class CreditLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setCredits(credits: Int) {
        // The plural form is chosen by the count, and the same count fills the format argument.
        text = resources.getQuantityString(R.plurals.credits_left, credits, credits)
    }
}
