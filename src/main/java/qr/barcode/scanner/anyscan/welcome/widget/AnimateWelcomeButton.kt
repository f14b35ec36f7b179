/*
 * Waits a position-dependent delay (none, 1700 ms or 1000 ms) plus 300 ms, then shows the content
 * and raises the bounce flag for 200 ms.
 */
package qr.barcode.scanner.anyscan.welcome.widget

import androidx.compose.runtime.MutableState

suspend fun animateWelcomeButton(
    position: Int,
    contentVisible: MutableState<Boolean?>,
    buttonBounce: MutableState<Boolean?>
) {
    when (position) {
        0 -> {}
        1 -> kotlinx.coroutines.delay(1700)
        else -> kotlinx.coroutines.delay(1000)
    }
    kotlinx.coroutines.delay(300)
    contentVisible.value = true
    buttonBounce.value = true
    kotlinx.coroutines.delay(200)
    buttonBounce.value = false
}
