/*
 * Static shortcuts to the FirebaseRemoteConfig singleton for string, number and true-or-false
 * settings.
 */
package app.camera

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The app's reading of Firebase Remote Config: the activated values, else the defaults of
 * res/xml/default_remote_config.xml.
 */
object RemoteConfig {
    @JvmStatic
    fun getString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)

    @JvmStatic
    fun getLong(key: String): Long = FirebaseRemoteConfig.getInstance().getLong(key)

    @JvmStatic
    fun getInt(key: String): Int = getLong(key).toInt()

    /** A true-or-false setting: true only for "true". */
    @JvmStatic
    fun getFlag(key: String): Boolean = getString(key) == "true"
}
