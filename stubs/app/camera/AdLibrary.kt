// Stand-in for the ad mediation library's set-up pieces (AdMob and the other networks are not
// served). It keeps the configuration it is given; no network is ever reached and no ad fills.
package app.camera

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

object AdState {
    @JvmStatic
    var isInitialized = false

    /** Where the library would follow the activities that full-screen ads show over. */
    @JvmStatic
    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}

object AdsLog {
    fun interface Listener {
        fun onLog(message: String)
    }

    @JvmStatic
    var enabled = false

    /** The ad units this library can serve, by network. */
    @JvmStatic
    val adUnitFlags: Set<String> = setOf(
        "admob", "admob_banner", "admob_interstitial", "admob_native", "admob_reward", "admob_open",
        "fb", "fbiab_banner", "fb_interstitial", "fbnative_banner"
    )

    @JvmStatic
    var config: AdConfig? = null
        private set

    private var listener: Listener? = null

    @JvmStatic
    fun init(listener: Listener, config: AdConfig, context: Context) {
        this.listener = listener
        this.config = config
        log("init ${config.appId}: ${config.networks.sorted().joinToString()}")
    }

    @JvmStatic
    fun log(message: String) {
        if (enabled) listener?.onLog(message)
        AdLogger.handler?.publish(message)
    }
}

class AdConfig {
    var networks: MutableSet<String> = HashSet()
    var appId = ""
}

object AdLogger {
    @JvmStatic
    var handler: AdLogHandler? = null
}

/** Keeps the last [capacity] log lines of the ad library. */
class AdLogHandler(private val capacity: Int) {
    val lines = ArrayDeque<String>()

    @Synchronized
    fun publish(message: String) {
        if (lines.size == capacity) lines.removeFirst()
        lines.addLast(message)
    }
}

object DebugFlags {
    @JvmStatic
    var enabled = false
}

/** Frequency caps for showing ads; a null config keeps the library's defaults. */
class AdFreqConfig private constructor() {
    var config: String? = null
        private set

    fun init(context: Context, config: String?) {
        this.config = config
    }

    companion object {
        private val instance = AdFreqConfig()

        @JvmStatic
        fun get() = instance
    }
}

class MediationFlags private constructor() {
    var forceDisabled = true

    companion object {
        @JvmStatic
        val instance = MediationFlags()
    }
}

class AdsManager {
    var config: AdRegistry.Config? = null

    /** Asks for an app-open ad, which no network fills. */
    fun loadAppOpenAd(context: Context) {
        AdsLog.log("app open: no fill")
    }
}

object AdsManagerProvider {
    private val manager = AdsManager()

    @JvmStatic
    fun get() = manager
}

object AdRegistry {
    class Config(val slots: Map<String, String>)

    @JvmStatic
    val defaultConfig = Config(emptyMap())
}

object AdsInitializer {
    @JvmStatic
    var prepared = false
        private set

    @JvmStatic
    fun prepare() {
        prepared = true
    }
}
