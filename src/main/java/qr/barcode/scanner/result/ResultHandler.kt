/*
 * Collects the recognition view model's request channel for as long as the camera fragment's view
 * lives, and turns each state into UI. A bitmap goes to the preview layout. A result updates the
 * usage counters in Prefs and opens the detail activity with the result's text. An error hides the
 * preview and shows a toast. Any other state is ignored.
 */
package qr.barcode.scanner.result

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.camera.DefaultValueFactory
import app.camera.ErrorState
import app.camera.NoNetworkState
import app.camera.Prefs
import app.camera.RecognitionState
import app.camera.ResultState
import app.camera.ShowBitmapState
import app.camera.VipStatus
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import qr.barcode.scanner.anyscan.AnyscanDetailActivity
import qr.barcode.scanner.camerax.CameraFragment

/**
 * Follows the camera screen's recognitions: the picture sent shows in the preview; a result opens
 * the result screen, counting the recognition (not the demo's; the user is loyal from Remote Config's loyal entry count on) and, for a non-VIP user, spending a credit; an
 * error is told and the preview hidden.
 */
class ResultHandler(private val fragment: CameraFragment) {
    init {
        // Launched in the view lifecycle's scope, so collection stops when the fragment's view is
        // destroyed. The handler must be built after the view exists, because viewLifecycleOwner
        // throws before then.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.recognitionHandler.viewModel.value.requestChannel.receiveAsFlow().collect(::show)
        }
    }

    private fun show(state: RecognitionState) {
        val context = fragment.requireContext()
        when (state) {
            is ShowBitmapState -> fragment.binding.previewLayout.showBitmap(state.bitmap)
            is ResultState -> {
                fragment.hidePreview()
                if (!fragment.recognitionHandler.isDemo) {
                    // The count is written before the loyalty check reads it back, so the
                    // recognition that reaches the threshold marks the user at once.
                    Prefs.putInt(context, "any_times", Prefs.getAnyTimes() + 1, true)
                    if (Prefs.getAnyTimes() >= DefaultValueFactory(26).create() as Long) Prefs.putBoolean(context, "is_loyal_user", true)
                    // Credits never go below zero: a non-VIP user with 0 left stays at 0.
                    if (!VipStatus.isVip()) Prefs.putInt(context, "credit", (Prefs.getCredits() - 1).coerceAtLeast(0), true)
                    fragment.creditManager.refresh()
                }
                context.startActivity(
                    Intent(context, AnyscanDetailActivity::class.java).putExtra(AnyscanDetailActivity.EXTRA_RESULT, state.result.toString())
                )
            }
            is ErrorState -> {
                fragment.hidePreview()
                val message = if (state.error == NoNetworkState) R.string.network_no_connection else R.string.recognize_failed
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
            else -> {}
        }
    }
}
