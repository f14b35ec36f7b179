// Stand-in for the ad library's internals (AdMob and its signal SDK are not served) that the app's
// library pieces reach: request building, events for a remote listener, the log, a timer with two
// pausable tasks, the web view signal collector with its flags and reports, and the web view host.
// No ad network is reached, and the SDK core that the signal web view loads can't be had here.
package app.camera

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel
import java.lang.ref.WeakReference
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AdRequestBuilder {
    @JvmField
    val testDevices = HashSet<String>()
    @JvmField
    val networkExtras = Bundle()
}

/** An ad event; the remote listener gets it as a bundle holding its name and parameters. */
class AdEvent(val name: String, val params: Bundle = Bundle()) {
    fun toPayload() = Bundle(params).apply { putString("event", name) }
}

fun interface AdEventListener {
    @Throws(RemoteException::class)
    fun onEvent(payload: Bundle)
}

/** The ad library's log, under the tag "Ads". */
object AdLog {
    const val TAG = "Ads"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(message: String, error: Throwable?) {
        Log.e(TAG, message, error)
    }
}

/** Two delayed tasks on a scheduler, each with its deadline on the elapsed-realtime clock. */
class PausableTimer(private val scheduler: ScheduledExecutorService, private val first: Runnable, private val second: Runnable) {
    @JvmField
    var paused = false
    @JvmField
    var firstFuture: Future<*>? = null
    @JvmField
    var firstDeadline = 0L
    @JvmField
    var firstRemaining = -1L
    @JvmField
    var secondFuture: Future<*>? = null
    @JvmField
    var secondDeadline = 0L
    @JvmField
    var secondRemaining = -1L

    @Synchronized
    fun scheduleFirst(delayMs: Long) {
        firstDeadline = SystemClock.elapsedRealtime() + delayMs
        firstFuture = scheduler.schedule(first, delayMs, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun scheduleSecond(delayMs: Long) {
        secondDeadline = SystemClock.elapsedRealtime() + delayMs
        secondFuture = scheduler.schedule(second, delayMs, TimeUnit.MILLISECONDS)
    }
}

class TimedTask(@JvmField val timer: PausableTimer)

// ── Signal collection ───────────────────────────────────────────────────────

class ConfigFlag(val name: String)

object ConfigFlags {
    @JvmField
    val webViewInitTracking = ConfigFlag("webview_init_tracking")
    @JvmField
    val webViewInitMaxRetries = ConfigFlag("webview_init_max_retries")
}

/** The ad flags in force, starting from their defaults. */
class ConfigStore {
    @JvmField
    val flags = HashMap<ConfigFlag, Any>(mapOf(ConfigFlags.webViewInitTracking to true, ConfigFlags.webViewInitMaxRetries to 3))

    companion object {
        @JvmField
        val instance = ConfigStore()
    }
}

/** The signal SDK's reported events, in order, each with its parameters. */
class EventReporter {
    val events = ArrayList<Pair<String, Map<String, String>>>()
}

object EventReporting {
    @JvmStatic
    fun report(reporter: EventReporter, name: String, vararg params: android.util.Pair<String, String>) {
        reporter.events += name to params.associate { it.first to it.second }
    }
}

/** The errors the ad library reports, with where they happened. */
class ErrorReporter {
    val errors = ArrayList<Pair<String, Throwable>>()

    fun report(where: String, error: Throwable) {
        errors += where to error
    }
}

class AdUtilities {
    /** The name the ad server knows the app by: its package name. */
    fun resolveName(context: Context, sdkVersion: String): String? = context.packageName
}

class AdServices {
    @JvmField
    val errorReporter = ErrorReporter()
    @JvmField
    val utilities = AdUtilities()

    companion object {
        @JvmField
        val instance = AdServices()
    }
}

/** Collects signals in a web view that loads the SDK core; that can't be had here, so each start fails at once. */
class SignalCollector(@JvmField val reporter: EventReporter) {
    @JvmField
    val initAttempts = AtomicInteger()
    @JvmField
    val initialized = AtomicBoolean()

    fun initializeWebView() {
        TaggedWrapper(21, this).onError(IllegalStateException("SDK core not available"))
    }
}

// ── Values the ad components are built from ─────────────────────────────────

fun interface ValueSupplier {
    fun provide(): Any?
}

class AdDependencies(
    @JvmField val appContext: Context,
    @JvmField val versionInfo: VersionInfoParcel,
    @JvmField val reference: WeakReference<*>?,
    @JvmField val fallbackValue: Any?
)

class VersionedContext(val context: Context, val versionInfo: VersionInfoParcel)

// ── The web view host ───────────────────────────────────────────────────────

interface HostSettings

interface HostClient

interface HostAdapter

class ResourceUrl(val url: String)

class AccessRequest(val permission: String)

class HostState {
    var isEnabled = false
}

/** The ad web view's host. No web content loads here: it handles no URL and allows no request. */
class DelegateHost {
    @JvmField
    var settings: HostSettings? = null
    @JvmField
    var adapter: HostAdapter? = null
    @JvmField
    val state = HostState()
    var client: HostClient? = null

    fun shouldHandle(url: ResourceUrl) = false

    fun isAllowed(request: AccessRequest) = false
}
