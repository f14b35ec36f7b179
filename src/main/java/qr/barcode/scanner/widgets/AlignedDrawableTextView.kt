/*
 * Builds a horizontal row with a small green oval and a text view that takes the remaining width;
 * the oval's top margin lines it up with the text's first line.
 */
package qr.barcode.scanner.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils

/** A list entry: a bullet kept level with the first line of [textView], however many lines it wraps to. */
class AlignedDrawableTextView(context: Context) : LinearLayout(context) {
    val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.TOP
        val size = SizeUtils.dp2px(6f)
        val bullet = View(context)
        bullet.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFF4CAF50.toInt())
        }
        val params = LayoutParams(size, size)
        params.marginEnd = size
        // the first line's middle: half the line height, less half the bullet
        params.topMargin = (textView.lineHeight - size) / 2
        addView(bullet, params)
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
