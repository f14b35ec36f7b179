package app.camera

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics, sent through Firebase Analytics once init has handed it over.
 */
object Analytics {
    private var analytics: FirebaseAnalytics? = null

    @JvmStatic
    fun init(analytics: FirebaseAnalytics) {
        this.analytics = analytics
    }

    @JvmStatic
    fun setUserId(id: String?) {
        analytics?.setUserId(id)
    }

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null) {
        analytics?.logEvent(name, params)
    }
}
