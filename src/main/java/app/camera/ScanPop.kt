/*
 * Forwards an ad's close to a callback; IndexedAction's kind 25 is such a callback, and on close
 * it either hands a result or error held in the view model's state to the request channel or
 * restores the earlier state kept in data.
 */
package app.camera

import kotlin.jvm.internal.Ref
import qr.barcode.scanner.camerax.anyscan.RecognitionViewModel
import qr.barcode.scanner.camerax.anyscan.postValue

/** Runs [callback] when the scan pop's ad is closed. */
class ScanPopListener(private val callback: () -> Unit) : AdShowListener {
    override fun onAdClosed() = callback()
}

/** Actions picked by [kind]. */
class IndexedAction(private val kind: Int, private val target: Any, private val data: Any) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The scan pop closed: a result or error kept while it showed goes out now; else the
            // state the pop replaced ([data]) comes back.
            25 -> {
                val viewModel = target as RecognitionViewModel
                val kept = viewModel.state.value
                if (kept is ResultState || kept is ErrorState) {
                    // The state is reset to Idle before the kept value goes out, so the state no
                    // longer holds it once it is posted.
                    viewModel.state.value = Idle
                    viewModel.requestChannel.postValue(kept)
                } else {
                    viewModel.state.value = (data as Ref.ObjectRef<*>).element as RecognitionState
                }
            }
        }
    }
}
