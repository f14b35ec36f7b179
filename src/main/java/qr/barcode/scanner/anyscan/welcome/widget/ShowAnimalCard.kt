package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

/**
 * Sets cardVisible to true so observers show the card immediately.
 */
suspend fun showAnimalCard(cardVisible: MutableState<Boolean?>) {
    cardVisible.value = true
}
