package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

/**
 * Sets card1Visible to true at once. This call never actually suspends.
 */
suspend fun showFoodCard(card1Visible: MutableState<Boolean?>) {
    card1Visible.value = true
}
