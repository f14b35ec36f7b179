// Stand-in for Firebase Crashlytics (not served): keeps its settings in memory, so a test can
// read them. Nothing is sent anywhere.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var collectionEnabled: Boolean? = null
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    val exceptions = mutableListOf<Throwable>()
    val logs = mutableListOf<String>()

    fun recordException(throwable: Throwable) {
        exceptions += throwable
    }

    fun log(message: String) {
        logs += message
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
