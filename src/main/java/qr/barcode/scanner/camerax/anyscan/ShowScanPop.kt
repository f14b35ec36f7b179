/*
 * Shows the scan pop ad after the recognition has been running for at least 2.5 s, unless a
 * result, error, idle or loading state is already showing. It falls back to the backup ad when
 * none is ready, records the pending state for the ad callback, and sets `Loading` while the ad is
 * up.
 */
package qr.barcode.scanner.camerax.anyscan

import app.camera.ActivityTracker
import app.camera.AppHolder
import app.camera.ErrorState
import app.camera.Idle
import app.camera.IndexedAction
import app.camera.Loading
import app.camera.ResultState
import app.camera.RewardAdLoader
import app.camera.ScanPopListener
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal suspend fun RecognitionViewModel.showScanPop(startTime: Long) {
    // For example, a load started 1000 ms ago gives a wait of 1500 ms, and a load that started
    // over 2.5 s ago gives no wait.
    val delay = 2500L - (System.currentTimeMillis() - startTime)
    if (delay > 0) {
        delay(delay)
    }
    val popManager = RewardAdLoader.get(AppHolder.get(), "slot_anyscan_pop")
    val ad = popManager.getReadyAd() ?: popManager.getBackupAd()
    // Shared with the `IndexedAction` callback so that it can see the state saved before the ad
    // was shown.
    val nextData = Ref.ObjectRef<Any?>()
    nextData.element = state.value
    if (ad != null) {
        val callback = IndexedAction(25, this, nextData)
        val current = uiState.value
        // only show the pop while no result, error or pop is on screen
        if (current !is ResultState && current != Idle && current != Loading && current !is ErrorState) {
            ad.listener = ScanPopListener(callback)
            val activity = ActivityTracker.currentActivity?.get()
            if (activity != null) {
                // Read again here because `state` may have changed during the wait.
                nextData.element = state.value
                // `Loading` makes `recognize` and `recognizeImage` keep their outcome in `state`
                // instead of posting it while the ad is up.
                state.value = Loading
                ad.show(activity)
            }
        }
    }
}
