/*
 * A TextView that paints the text up to and including a delimiter in a highlight color and the
 * rest in a base color. Colors come from XML attributes in init or from setColors. setSplitText
 * builds the spans, so setColors must run before it to change the result.
 */
package qr.barcode.scanner.anyscan.welcome.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import qr.barcode.scanner.R

class SplitColorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var highlightColor: Int = Color.BLUE
    private var baseColor: Int = Color.BLACK

    init {
        // Unset attributes fall back to blue and black.
        val styledAttributes = context.obtainStyledAttributes(
            attrs, R.styleable.SplitColorTextView, 0, 0
        )
        highlightColor = styledAttributes.getColor(R.styleable.SplitColorTextView_highlightColor, Color.BLUE)
        baseColor = styledAttributes.getColor(R.styleable.SplitColorTextView_baseColor, Color.BLACK)
        styledAttributes.recycle()
    }

    /**
     * Only stores the colors; text that is already shown keeps its old spans until setSplitText
     * runs again.
     */
    fun setColors(highlight: Int, base: Int) {
        highlightColor = highlight
        baseColor = base
    }

    /**
     * @param delimiters array of symbols or strings where we can divide the string and paint the second part differently.
     * @param startToEnd if true it will search for the first divider; if false it will search for the last one.
     */
    fun setSplitText(text: String, delimiters: Array<String>, startToEnd: Boolean = true) {
        val spannable = SpannableString(text)

        // Forward mode takes the match of the first delimiter in array order that occurs, not the
        // earliest position. Backward mode takes the largest last index. With "a-b:c" and [":",
        // "-"], forward gives 3 even though "-" sits at 1.
        val splitIndex: Int? =
            if (startToEnd) {
                val foundIndices =
                    delimiters.map { text.indexOf(it, startIndex = 0, false) }.filter { it != -1 }
                foundIndices.firstOrNull()
            } else {
                val foundIndices = delimiters.map { text.lastIndexOf(it) }.filter { it != -1 }
                foundIndices.maxOrNull()
            }

        // No delimiter found, so the whole text gets the base color.
        if (splitIndex == null) {
            spannable.setSpan(
                ForegroundColorSpan(baseColor),
                0,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            this.text = spannable
            return
        }

        // Finds which delimiter produced the index so its length is known. If several delimiters
        // share that index, the first one in the array is used.
        val splitSymbol =
            delimiters.firstOrNull { if (startToEnd) text.indexOf(it, startIndex = 0, false) == splitIndex else text.lastIndexOf(it) == splitIndex }

        splitSymbol ?: return


        // Example: "Hello: world" split at ":" (index 5) highlights "Hello:" over 0..6 and paints
        // " world" in the base color.
        spannable.setSpan(
            ForegroundColorSpan(highlightColor),
            0,
            splitIndex + splitSymbol.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(baseColor),
            splitIndex + splitSymbol.length,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        this.text = spannable
    }
}
