/*
 * Picks the largest number font size at which every detail's number fits next to its emoji in an
 * equal-width column, and writes it to chosenNumberFont. Column width is the parent width minus
 * the gaps between columns, shared evenly. Emoji widths are measured once and reused for every
 * candidate size.
 */
package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

suspend fun layoutDetailsRow(
    density: Density,
    details: List<DetailItem>,
    maxNumberSp: Int,
    minNumberSp: Int,
    parentWidthPx: State<Int>,
    itemSpacing: Float,
    measurer: TextMeasurer,
    emojiSize: TextUnit,
    innerSpacer: Float,
    chosenNumberFont: MutableState<TextUnit>
) {
    // Before layout the width is zero, so nothing is chosen and the state keeps its previous
    // value.
    if (parentWidthPx.value == 0) return
    // Available width for each column (the inner spacer is subtracted later)
    val totalSpacing = with(density) { itemSpacing.dp.toPx() } * (details.size - 1)
    // Example: parent 1000 px, three items and a 12 px gap at density 1 give (1000 - 24) / 3 ≈
    // 325.3 px per column.
    val columnWidth = (parentWidthPx.value - totalSpacing) / details.size
    val innerSpacerPx = with(density) { innerSpacer.dp.toPx() }

    // Measure the emoji widths
    val emojiWidths = details.associate { detail ->
        val emojiTextStyle = TextStyle(fontSize = emojiSize, fontFamily = FontFamily.Default)
        val emojiLayout = measurer.measure(AnnotatedString(detail.emoji), emojiTextStyle)
        detail.emoji to emojiLayout.size.width
    }

    // Try sizes from max to min; choose the largest number font that works
    for (numSp in (maxNumberSp downTo minNumberSp)) {
        val numFont = numSp.sp
        val fits =
            details.all { detail ->
                val annotated = buildAnnotatedString {
                    // Splits at each boundary between digits and non-digits, so "12kg" becomes
                    // "12" and "kg"; every part gets the same bold style.
                    val parts = detail.numberValue.split(Regex("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)"))
                    parts.forEach { part ->
                        withStyle(style = SpanStyle(fontSize = numFont, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default)) {
                            append(part)
                        }
                    }
                }
                val measuredNumber = measurer.measure(annotated, maxLines = 1)

                val emojiWidth = emojiWidths[detail.emoji] ?: 0
                val available = columnWidth - emojiWidth - innerSpacerPx
                measuredNumber.size.width <= available
            }
        // Sizes run from largest down, so the first size where all items fit is the largest that
        // fits.
        if (fits) {
            // choose this size
            chosenNumberFont.value = numFont
            return
        }
    }

    // If nothing fits even at min: just pick min size
    chosenNumberFont.value = minNumberSp.sp
}
