package qr.barcode.scanner.camerax.anyscan

import app.camera.AbTest
import app.camera.ActivityTracker
import app.camera.AdLoadConfig
import app.camera.AppContext
import app.camera.Prefs
import app.camera.RewardAdLoader
import app.camera.VipStatus

internal suspend fun RecognitionViewModel.showInterstitialAds() {
    // interstitial
    if (ActivityTracker.isForeground()) {
        val popManager = RewardAdLoader.get(AppContext.get(), "slot_anyscan_pop")
        val interstitialConfig = AdLoadConfig()
        interstitialConfig.intervalMs = 300L
        interstitialConfig.maxRetries = 2L
        interstitialConfig.abGroup = AbTest.getGroup("ab_interstitial")
        interstitialConfig.retryDelayMs = 1000L
        val startTime = System.currentTimeMillis()
        popManager.load(AppContext.get(), interstitialConfig, ScanPopCallback(this, startTime))
    }
    // native
    if (!VipStatus.isVip() && Prefs.getAnyTimes() >= AppContext.nativeAdConfig.value.minAnyTimes) {
        RewardAdLoader.get(AppContext.get(), "slot_anyscan_result_native")
            .preload(AppContext.get())
    }
}
