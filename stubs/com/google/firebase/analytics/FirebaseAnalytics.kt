// Stand-in for Firebase Analytics (not served): records what it is given in memory, so a test
// can read it. Nothing is sent anywhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    val consent = HashMap<ConsentType, ConsentStatus>()
    val userProperties = HashMap<String, String?>()
    var userId: String? = null
        private set

    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    /** Every event logged, in order, with its parameters. */
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    fun setUserId(id: String?) {
        userId = id
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /**
         * The context is ignored here, whereas Firebase's own getInstance uses it to build the
         * instance on the first call.
         */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
