/*
 * Builds a vertical wrapper around one inner vertical block, which holds a bold title above a
 * content text that starts gone. A click on the title flips the content between visible and gone.
 * The companion's expand forces the content visible without toggling it.
 */
package qr.barcode.scanner.widgets

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils

/**
 * A question with its answer: the answer shows once the question is tapped, and hides on the next
 * tap. Child 0 holds both, with a bottom margin that sets it apart from the next question.
 */
class ExpandableTextView(context: Context) : LinearLayout(context) {
    val tvTitle = TextView(context)
    val tvContent = TextView(context)

    init {
        orientation = VERTICAL
        val block = LinearLayout(context)
        block.orientation = VERTICAL
        tvTitle.setTypeface(tvTitle.typeface, Typeface.BOLD)
        tvContent.visibility = View.GONE
        tvTitle.setOnClickListener {
            tvContent.visibility = if (tvContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        block.addView(tvTitle)
        block.addView(tvContent)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The 12 dp gap sits on child 0's layout params, so changing the spacing means editing
        // those params, not the outer view's.
        params.bottomMargin = SizeUtils.dp2px(12f)
        addView(block, params)
    }

    companion object {
        /** Shows [view]'s answer. */
        fun expand(view: ExpandableTextView) {
            // The answer is set visible directly, so calling this on an answer that is already
            // open keeps it open, unlike a tap.
            view.tvContent.visibility = View.VISIBLE
        }
    }
}
