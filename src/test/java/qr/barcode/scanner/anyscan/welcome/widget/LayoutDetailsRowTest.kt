/*
 * Tests layoutDetailsRow, a suspend function that picks one bold font size for the numbers in a
 * row of three icon-and-number columns. It measures real text through a TextMeasurer at density 2
 * and writes its choice into the MutableState it is given. chooseFont wraps a single call and
 * returns that state's value. The tests cover the upper bound, a fitted size, the lower bound and
 * a zero parent width.
 */
package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured with real fonts
class LayoutDetailsRowTest {

    private val density = Density(2f)
    private val measurer = TextMeasurer(
        createFontFamilyResolver(RuntimeEnvironment.getApplication()), density, LayoutDirection.Ltr
    )
    private val details = listOf(DetailItem("🌿", "12kg"), DetailItem("💧", "350ml"), DetailItem("☀", "8h"))

    /**
     * The tests treat 40 as the largest size and 10 as the smallest. The parent width arrives as
     * state, and the result goes into `chosen`, which starts at `start`.
     */
    private fun chooseFont(parentWidthPx: Int, start: TextUnit = 1.sp): TextUnit {
        val chosen = mutableStateOf(start)
        runBlocking {
            layoutDetailsRow(density, details, 40, 10, mutableStateOf(parentWidthPx), 8f, measurer,
                16.sp, 4f, chosen)
        }
        return chosen.value
    }

    @Test
    fun picksTheLargestNumberFontThatFitsEveryColumn() {
        // A 100000 px parent fits any size, so the top bound of 40 sp is chosen.
        assertEquals(40.sp, chooseFont(100_000))
        val chosen = chooseFont(600)
        assertTrue("$chosen is between the bounds", chosen.value > 10f && chosen.value < 40f)
        // "350ml" is the widest number: it fits its column at the chosen size and not one size up
        val available = (600 - 2 * 16f) / 3 - measurer.measure("🌿", TextStyle(fontSize = 16.sp)).size.width - 8f
        fun widthAt(size: TextUnit) =
            measurer.measure("350ml", TextStyle(fontSize = size, fontWeight = FontWeight.Bold)).size.width
        assertTrue(widthAt(chosen) <= available)
        // One sp larger must overflow, which shows the choice is the largest whole size that fits
        // and not just some size that fits.
        assertTrue(widthAt((chosen.value + 1).sp) > available)
    }

    @Test
    fun fallsBackToTheMinimumWhenNothingFits() {
        // At 10 px nothing fits, so the result is the floor of 10 sp.
        assertEquals(10.sp, chooseFont(10))
    }

    @Test
    fun zeroWidthKeepsTheEarlierChoice() {
        // A parent width of 0 leaves the state untouched, so the starting 3 sp comes back.
        assertEquals(3.sp, chooseFont(0, start = 3.sp))
    }
}
