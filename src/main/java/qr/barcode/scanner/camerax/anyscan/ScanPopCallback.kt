/*
 * Turns an ad-load callback into a scan pop: a loaded ad starts showScanPop with the original
 * start time, and a failed load shows nothing.
 */
package qr.barcode.scanner.camerax.anyscan

import androidx.lifecycle.viewModelScope
import app.camera.AdLoadCallback
import kotlinx.coroutines.launch

/** Shows the scan pop once its ad has loaded, no sooner than the pop's wait after [startTime]. */
class ScanPopCallback(private val viewModel: RecognitionViewModel, private val startTime: Long) : AdLoadCallback {
    override fun onAdLoaded() {
        // Runs in viewModelScope, so the pop is cancelled if the view model is cleared before it
        // shows.
        viewModel.viewModelScope.launch { viewModel.showScanPop(startTime) }
    }

    override fun onAdFailed(message: String) {}
}
