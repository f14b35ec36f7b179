package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

/**
 * Marks card1Visible true so the card becomes visible right away.
 */
suspend fun showStoneCard(card1Visible: MutableState<Boolean?>) {
    card1Visible.value = true
}
