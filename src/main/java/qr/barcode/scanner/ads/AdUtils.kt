/*
 * Holds the app-wide lifecycle observer that requests an app-open ad each time the app returns to
 * the foreground.
 */
package qr.barcode.scanner.ads

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.camera.AdsManagerProvider
import app.camera.VipStatus

object AdUtils {
    /**
     * Follows the whole app: each time it comes to the foreground, a user who is not VIP gets an
     * app-open ad requested.
     */
    class AppLifecycleObserver(private val app: Application) : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // VIP status is read on every start, so becoming VIP stops the requests without
            // removing the observer.
            if (!VipStatus.isVip()) AdsManagerProvider.get().loadAppOpenAd(app)
        }
    }
}
