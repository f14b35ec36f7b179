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

/** Rewarded ads by slot; no network fills, so a load only logs "no fill". */
class RewardAdLoader private constructor(val slot: String) {
    fun load(activity: Activity) {
        AdsLog.log("$slot: no fill")
    }

    /** A load with its options; no network fills, so [callback] hears that it failed. */
    fun load(context: Context, config: AdLoadConfig, callback: AdLoadCallback) {
        AdsLog.log("$slot: no fill, ${config.maxRetries} retries ${config.retryDelayMs} ms apart, interval ${config.intervalMs} ms, group ${config.abGroup}")
        callback.onAdFailed("no fill")
    }

    fun preload(context: Context) {
        AdsLog.log("$slot: no fill")
    }

    /** The ad loaded for this slot; none ever is. */
    fun getReadyAd(): FullScreenAd? = null

    /** An ad kept from an earlier load; none ever is. */
    fun getBackupAd(): FullScreenAd? = null

    companion object {
        @JvmStatic
        fun get(context: Context, slot: String) = RewardAdLoader(slot)
    }
}

/** How a slot's ad is loaded: retries, their delay, the interval between ads, the A/B group. */
class AdLoadConfig {
    var intervalMs = 0L
    var maxRetries = 0L
    var abGroup = ""
    var retryDelayMs = 0L
}

interface AdLoadCallback {
    fun onAdLoaded()

    fun onAdFailed(message: String)
}

fun interface AdShowListener {
    fun onAdClosed()
}

/** A loaded full-screen ad; with no network filling, none is ever handed out. */
class FullScreenAd {
    var listener: AdShowListener? = null

    /** Nothing is drawn: the ad closes at once. */
    fun show(activity: Activity) {
        listener?.onAdClosed()
    }
}
