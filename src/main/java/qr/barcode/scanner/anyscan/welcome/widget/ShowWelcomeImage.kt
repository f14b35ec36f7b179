/*
 * Sets the image visibility flag to true without waiting.
 */
package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

suspend fun showWelcomeImage(imageVisible: MutableState<Boolean?>) {
    imageVisible.value = true
}
