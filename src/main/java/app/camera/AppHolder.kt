package app.camera

import android.app.Application
import qr.barcode.scanner.ScannerApp

/**
 * The application, from the moment ScannerApp.onCreate has stored its instance.
 */
object AppHolder {
    @JvmStatic
    fun get(): Application = checkNotNull(ScannerApp.instance) { "ScannerApp has not been created" }

    /** From Remote Config's "native_ad_min_any_times", read once. */
    @JvmStatic
    val nativeAdConfig: Lazy<NativeAdConfig> = lazy { NativeAdConfig(RemoteConfig.getInt("native_ad_min_any_times")) }
}
