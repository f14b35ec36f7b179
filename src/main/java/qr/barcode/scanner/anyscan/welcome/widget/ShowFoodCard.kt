package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

/**
 * Sets cardVisible to true at once. This call never actually suspends.
 */
suspend fun showFoodCard(cardVisible: MutableState<Boolean?>) {
    cardVisible.value = true
}
