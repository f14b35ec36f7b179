/*
 * Reads A/B test groups and the native ad threshold from Remote Config.
 */
package app.camera

/** The app's A/B tests: the group of this user in each, as Remote Config gives it. */
object AbTest {
    @JvmStatic
    fun getGroup(test: String): String = RemoteConfig.getString(test)
}

/** The result screen's native ad is preloaded once the user has made [minAnyTimes] recognitions. */
class NativeAdConfig(val minAnyTimes: Int)
