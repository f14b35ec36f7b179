/*
 * Checks how SplitColorTextView colours its text around a delimiter. The part up to and including
 * the chosen delimiter takes highlightColor (red here) and the remainder takes baseColor (green),
 * each as one ForegroundColorSpan. The view is built from an attribute set carrying both colours,
 * and spans() reads the spans back as start, end and colour, sorted by start.
 */
package qr.barcode.scanner.anyscan.welcome.widget

import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import qr.barcode.scanner.R

@RunWith(RobolectricTestRunner::class)
class SplitColorTextViewTest {

    private val view = SplitColorTextView(
        RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.highlightColor, "#FF0000")
            .addAttribute(R.attr.baseColor, "#00FF00")
            .build()
    )

    /** Each colour span as (start, end, colour), in text order. */
    private fun spans(): List<Triple<Int, Int, Int>> {
        // The text set by setSplitText is read back as a Spanned, so the colours appear as spans
        // rather than a single text colour.
        val text = view.text as Spanned
        return text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .map { Triple(text.getSpanStart(it), text.getSpanEnd(it), it.foregroundColor) }
            .sortedBy { it.first }
    }

    @Test
    fun highlightsUpToAndIncludingTheFirstDelimiter() {
        view.setSplitText("Scan: now: go", arrayOf(":"))
        // In "Scan: now: go" the first ":" is at index 4, so red covers 0 to 5 and green covers 5
        // to 13. The second colon stays green.
        assertEquals(listOf(Triple(0, 5, Color.RED), Triple(5, 13, Color.GREEN)), spans())
    }

    @Test
    fun highlightsUpToTheLastDelimiterWhenSearchingFromTheEnd() {
        view.setSplitText("Scan: now - go", arrayOf(":", "-"), startToEnd = false)
        // Searching from the end over both delimiters finds "-" at index 10, so red runs from 0 to
        // 11 and green covers the last three characters, 11 to 14.
        assertEquals(listOf(Triple(0, 11, Color.RED), Triple(11, 14, Color.GREEN)), spans())
    }

    @Test
    fun withoutADelimiterTheWholeTextTakesTheBaseColour() {
        view.setSplitText("Scan now", arrayOf(":"))
        // With no delimiter found there is a single green span over all 8 characters and no red
        // span.
        assertEquals(listOf(Triple(0, 8, Color.GREEN)), spans())
    }
}
