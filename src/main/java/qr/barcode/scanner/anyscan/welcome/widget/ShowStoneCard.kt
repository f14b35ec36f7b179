package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

/**
 * Marks cardVisible true so the card becomes visible right away.
 */
suspend fun showStoneCard(cardVisible: MutableState<Boolean?>) {
    cardVisible.value = true
}
