/*
 * Starts loading the scan pop ad and preloads the result native ad when a recognition begins.
 */
package qr.barcode.scanner.camerax.anyscan

import app.camera.AbTest
import app.camera.ActivityTracker
import app.camera.AdLoadConfig
import app.camera.AppHolder
import app.camera.Prefs
import app.camera.RewardAdLoader
import app.camera.VipStatus

internal suspend fun RecognitionViewModel.showInterstitialAds() {
    // interstitial
    if (ActivityTracker.isForeground()) {
        // Same slot that `showScanPop` later reads for a ready ad.
        val popManager = RewardAdLoader.get(AppHolder.get(), "slot_anyscan_pop")
        val interstitialConfig = AdLoadConfig()
        interstitialConfig.intervalMs = 300L
        interstitialConfig.maxRetries = 2L
        interstitialConfig.abGroup = AbTest.getGroup("ab_interstitial")
        interstitialConfig.retryDelayMs = 1000L
        val startTime = System.currentTimeMillis()
        // The start time given to the callback lets `showScanPop` hold off until 2.5 s after this
        // load began.
        popManager.load(AppHolder.get(), interstitialConfig, ScanPopCallback(this, startTime))
    }
    // native
    if (!VipStatus.isVip() && Prefs.getAnyTimes() >= AppHolder.nativeAdConfig.value.minAnyTimes) {
        // Preloaded only for non-VIP users whose any-scan count has reached the configured
        // minimum.
        RewardAdLoader.get(AppHolder.get(), "slot_anyscan_result_native")
            .preload(AppHolder.get())
    }
}
