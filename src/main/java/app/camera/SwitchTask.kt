/*
 * Gathers many small, unrelated actions behind one no-argument function object; the action is
 * chosen by kind at construction and run by invoke. Each branch casts target and either performs a
 * side effect and returns Unit, or returns a value such as an EXIF orientation, a billing client,
 * a cached Retrofit service, a SQLite open helper, reflected Glide caches or an okio source.
 * Branches share no fields with each other. Kind 18 keeps its service in ApiClientCache and kind
 * 26 clears ReentryGuard.busy, both of which live outside this class.
 */
package app.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteOpenHelper
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.LazyListState
import androidx.core.os.bundleOf
import androidx.exifinterface.media.ExifInterface
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.db.framework.OpenHelper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.ExtendedBillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.Engine
import com.bumptech.glide.load.engine.cache.DiskCacheAdapter
import com.bumptech.glide.load.engine.cache.MemoryCache
import com.github.panpf.zoomimage.glide.GlideHttpImageSource
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okio.buffer
import okio.source
import qr.barcode.scanner.activity.CreateContainerActivity
import qr.barcode.scanner.anyscan.ScanSession
import qr.barcode.scanner.anyscan.autolayout.compose.InformationCard
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.fragment.DiscoveryFragment
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * This is a single callable that switches on kind. target is cast to the type each branch
 * expects, so a mismatched pair throws ClassCastException. Any code not listed falls to the final
 * branch.
 */
class SwitchTask(
    val kind: Int,
    val target: Any?
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Opens the image source as a buffered stream and reads the EXIF orientation tag.
                // use closes the stream even if parsing throws, and a missing tag yields
                // ORIENTATION_UNDEFINED.
                val input = (target as ImageSourceHolder).imageSource.openSource().buffer().inputStream()
                val orientation = input.use {
                    ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                }
                ExifOrientation(orientation)
            }
            1 -> {
                // Flips the stored Boolean; the cast throws when the value is null or not a
                // Boolean.
                val toggled = (target as ToggleHolder).toggled
                toggled.value = !(toggled.value as Boolean)
                Unit
            }
            2 -> {
                ScreenActions.perform(target as ScreenState)
                Unit
            }
            3 -> (target as ValueSource).current()
            // Spreads the array into a new ArrayList, so later changes to the list do not touch
            // the array.
            4 -> arrayListOf(*(target as Array<Any?>))
            // Kinds 5, 7 and 27 return target itself once the cast has checked its type.
            5 -> target as ResourceEntry
            6 -> {
                // Builds a billing client with the manager as its purchase listener and pending
                // purchases enabled. After the listener and pending-purchase checks, an
                // ExtendedBillingClient or a BillingClientImpl is created, depending on
                // useAlternateImpl().
                val manager = target as BillingManager
                val context = manager.context
                val builder = BillingClient.Builder(context)
                builder.listener = manager
                builder.featureEnabled = true
                builder.pendingPurchasesParams = PendingPurchasesParams()
                if (builder.listener == null) {
                    throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
                }
                if (builder.pendingPurchasesParams == null) {
                    throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
                }
                val client: BillingClientImpl
                if (builder.listener != null) {
                    val params = builder.pendingPurchasesParams
                    val listener = builder.listener
                    client = if (builder.useAlternateImpl()) ExtendedBillingClient(params, context, listener, builder)
                    else BillingClientImpl(params, context, listener, builder)
                } else {
                    val params = builder.pendingPurchasesParams
                    client = if (builder.useAlternateImpl()) ExtendedBillingClient(params, context, builder)
                    else BillingClientImpl(params, context, builder)
                }
                client
            }
            7 -> target as StateSnapshot
            8 -> {
                // Captures the scroll position as an index and an offset, for example (12, 40)
                // when item 12 is the first visible item and is scrolled 40 px into it.
                val state = target as LazyListState
                Pair(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset)
            }
            9 -> (target as ArrayList<*>).iterator()
            10 -> {
                (target as ClickableNode).onClick?.invoke()
                true
            }
            // Opens a connection to a private SQLite in-memory database, which disappears when
            // that connection closes.
            11 -> (target as SQLiteDriver).open(":memory:")
            12 -> {
                (target as CardNavigator).show(InformationCard.ConservationStatus, null)
                Unit
            }
            13 -> OrientedOffset(target as Orientation, 0.0f)
            14 -> (target as ValueComputer).compute()
            15 -> {
                TextActions.handle(target as String)
                Unit
            }
            16 -> {
                (target as Closeable).close()
                Unit
            }
            17 -> {
                val fragment = target as DiscoveryFragment
                // Logs the click before launching the creation screen; the intent is built from
                // the application context.
                Analytics.logEvent("discovery_click", bundleOf(Pair("name", "generate")))
                val applicationContext = fragment.requireContext().applicationContext
                fragment.startActivity(Intent(applicationContext, CreateContainerActivity::class.java))
                Unit
            }
            18 -> {
                // The Retrofit service is built once per base URL and kept in ApiClientCache. A
                // later call with the same URL returns the cached service, and a different URL
                // rebuilds it.
                val baseUrl = (target as ApiConfig).baseUrl.value
                if (ApiClientCache.service == null || ApiClientCache.baseUrl != baseUrl) {
                    ApiClientCache.baseUrl = baseUrl
                    val contentType = "application/json".toMediaType()
                    val json = Json(builderAction = JsonConfigurer(3))
                    val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT)
                    // The logging interceptor is added but set to NONE, so neither requests nor
                    // responses are logged.
                    logging.level = HttpLoggingInterceptor.Level.NONE
                    val clientBuilder = OkHttpClient.Builder()
                    val unit = TimeUnit.SECONDS
                    // Connect, read and write timeouts are each 30 s.
                    clientBuilder.connectTimeout(30L, unit)
                    clientBuilder.readTimeout(30L, unit)
                    clientBuilder.writeTimeout(30L, unit)
                    clientBuilder.interceptors().add(logging)
                    val client = clientBuilder.build()
                    val restBuilder = Retrofit.Builder()
                    restBuilder.baseUrl(baseUrl)
                    restBuilder.client(client)
                    // Retrofit asks converters in the order they were added, so the plain
                    // converter is tried before the JSON one for application/json.
                    restBuilder.converterFactories().add(PlainConverterFactory(2))
                    restBuilder.converterFactories().add(json.asConverterFactory(contentType))
                    ApiClientCache.service = restBuilder.build().create(ApiService::class.java)
                }
                // Non-null here, because the cache either already held the service or it was just
                // assigned.
                ApiClientCache.service!!
            }
            19 -> {
                val context = target as Context
                // Opens the VIP screen only for users who are not VIP; for VIP users nothing
                // happens.
                if (!VipStatus.isVip()) {
                    VipLauncher.open(context, "deep_learn_free_chat", false)
                }
                Unit
            }
            20 -> {
                (target as Activity?)?.finishAfterTransition()
                Unit
            }
            21 -> {
                val spec = target as SqliteHelperSpec
                val callback = spec.callback
                val context = spec.context
                val name = spec.name
                val helper: SQLiteOpenHelper
                // With a name and useNoBackupDirectory set, the database file is placed under
                // noBackupFilesDir as an absolute path; otherwise the name is passed as is.
                if (name != null && spec.useNoBackupDirectory) {
                    helper = OpenHelper(context, File(context.noBackupFilesDir, name).absolutePath, DatabaseRef(13), callback)
                } else {
                    helper = OpenHelper(context, name, DatabaseRef(13), callback)
                }
                // The write-ahead logging choice from the spec is applied before the helper is
                // returned.
                helper.setWriteAheadLoggingEnabled(spec.writeAheadLoggingEnabled)
                helper
            }
            22 -> {
                val glide = (target as GlideHttpImageSource).glide
                var diskCache: Any? = null
                // Reads Glide's disk cache through reflection; null when it is unavailable or a no-op
                try {
                    // Glide's engine and its disk cache provider are read by field name through
                    // reflection; any lookup or cast failure is caught and leaves the result null.
                    val engineField = Glide::class.java.getDeclaredField("engine")
                    engineField.isAccessible = true
                    val engine = engineField.get(glide) as Engine
                    val providerField = Engine::class.java.getDeclaredField("diskCacheProvider")
                    providerField.isAccessible = true
                    val cache = (providerField.get(engine) as DiskCacheSource).diskCache()
                    // A DiskCacheAdapter result counts as no cache and leaves the result null.
                    if (cache != null && cache !is DiskCacheAdapter) {
                        diskCache = cache
                    }
                } catch (e: Exception) {
                }
                diskCache
            }
            // Wraps a file as an okio Source; the caller owns the open stream and must close it.
            23 -> FileInputStream(target as File).source()
            // Wraps a byte array as an okio Source, reading from the array in memory.
            24 -> ByteArrayInputStream(target as ByteArray).source()
            25 -> {
                val glide = (target as GlideCacheOwner).glide
                var caches: Any? = null
                // Reads Glide's memory and active-resource caches through reflection
                try {
                    val engineField = Glide::class.java.getDeclaredField("engine")
                    engineField.isAccessible = true
                    val engine = engineField.get(glide) as Engine
                    val cacheField = Engine::class.java.getDeclaredField("cache")
                    cacheField.isAccessible = true
                    val memoryCache = cacheField.get(engine) as MemoryCache
                    val activeField = Engine::class.java.getDeclaredField("activeResources")
                    activeField.isAccessible = true
                    val activeResources = activeField.get(engine) as ActiveResourceSet
                    // The four objects are bundled only when every field lookup succeeds; any
                    // failure leaves the result null.
                    caches = GlideCaches(glide, engine, memoryCache, activeResources)
                } catch (e: Exception) {
                }
                caches
            }
            26 -> {
                val action = target as Runnable
                // busy is cleared before the action runs, so the action, or code it triggers, can
                // get past the guard again.
                ReentryGuard.busy = false
                action.run()
                Unit
            }
            27 -> target as List<*>
            else -> {
                (target as ScanSession).events.trySend(Unit)
                Unit
            }
        }
    }
}
