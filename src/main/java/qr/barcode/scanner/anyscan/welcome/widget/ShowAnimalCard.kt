package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

/**
 * Sets card1Visible to true so observers show the card immediately.
 */
suspend fun showAnimalCard(card1Visible: MutableState<Boolean?>) {
    card1Visible.value = true
}
