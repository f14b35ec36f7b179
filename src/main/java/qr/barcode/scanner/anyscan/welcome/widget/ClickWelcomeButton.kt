/*
 * Waits 100 ms, then runs the click callback in the calling coroutine.
 */
package qr.barcode.scanner.anyscan.welcome.widget

suspend fun clickWelcomeButton(onClick: () -> Unit) {
    kotlinx.coroutines.delay(100)
    onClick()
}
