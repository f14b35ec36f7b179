/*
 * Sets up process-wide state when the application starts. It restores the saved locale, starts
 * Firebase analytics, crash reporting and remote config, builds the Room database for scan
 * results, and wires the ad and lifecycle callbacks. The body of onCreate runs on the main thread
 * inside measureTime. Two GlobalScope coroutines do the slower work: one configures the ad SDK
 * once on the IO dispatcher and then preloads the splash Lottie animation, and the other fetches
 * user info and then starts billing. The companion holds the running instance and a locale setter
 * that both applies and saves a language.
 */
package qr.barcode.scanner

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.airbnb.lottie.LottieCompositionFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.camera.ActivityCallbacks
import app.camera.AdConfig
import app.camera.AdFreqConfig
import app.camera.AdLogHandler
import app.camera.AdLogger
import app.camera.AdRegistry
import app.camera.AdState
import app.camera.AdsInitializer
import app.camera.AdsLog
import app.camera.AdsManagerProvider
import app.camera.Analytics
import app.camera.App
import app.camera.AppHolder
import app.camera.Callbacks
import app.camera.DebugFlags
import app.camera.DialogHelper
import app.camera.LazyValueProvider
import app.camera.MediationFlags
import app.camera.Prefs
import app.camera.ResultDbMigration
import app.camera.SplashCompositionListener
import app.camera.VipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pixie.ai.network.AiLoader
import qr.barcode.scanner.ads.AdUtils.AppLifecycleObserver
import qr.barcode.scanner.anyscan.AnyScanConfig
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.data.AnyscanResultDatabase
import java.io.File
import kotlin.time.measureTime

class ScannerApp : Application() {
    companion object {
        /**
         * The annotation silences the lint warning about keeping a Context in a static field; the
         * value stays null until onCreate assigns it.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var instance: ScannerApp? = null

        @JvmField
        val lazyHolder: Lazy<Any?> = lazy(LazyValueProvider(15))

        @JvmStatic
        fun setAppLocale(language: String?) {
            // forLanguageTags accepts a comma-separated list such as "fr-CA,en" and turns it into
            // a two-entry locale list, which AppCompatDelegate then applies to every activity.
            val appLocale: LocaleListCompat = LocaleListCompat.forLanguageTags(language)
            AppCompatDelegate.setApplicationLocales(appLocale)
            appLocale.toString()
            // The raw string is saved so that onCreate can apply the same language again on the
            // next start.
            Prefs.putString(AppHolder.get(), "pref_locale", language)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        println("ActivityManager attachBaseContext ${System.currentTimeMillis()}")
    }

    override fun onCreate() {
        System.currentTimeMillis()
        val time = measureTime {
            super.onCreate()

            // The instance is assigned before the other setup steps run.
            instance = this
            // This reads the language that setAppLocale saved on an earlier run, so the call
            // writes that same value back.
            setAppLocale(Prefs.getString(AppHolder.get(), "pref_locale", null))
            App.onAppCreated(this)
            // Firebase is initialized explicitly before any of the Firebase getInstance calls
            // below.
            FirebaseApp.initializeApp(this)

            // Analytics
            val analytics = FirebaseAnalytics.getInstance(applicationContext)
            val consentSettings = mapOf(
                ConsentType.AD_STORAGE to ConsentStatus.DENIED,
                ConsentType.AD_USER_DATA to ConsentStatus.DENIED,
                ConsentType.AD_PERSONALIZATION to ConsentStatus.DENIED,
                ConsentType.ANALYTICS_STORAGE to ConsentStatus.DENIED
            )
            // The app asks no user for consent, so none of the four consent types is granted.
            analytics.setConsent(consentSettings)

            // crashlytics
            val app = AppHolder.get()
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

            // firebase property
            val appAnalytics = FirebaseAnalytics.getInstance(app)
            // User property values are strings, so the boolean becomes "true" or "false", and it
            // is false when the key has never been written.
            appAnalytics.setUserProperty(
                "is_loyal",
                "${AppHolder.get().getSharedPreferences("pref_scanner", MODE_PRIVATE)
                    .getBoolean("is_loyal_user", false)}"
            )
            appAnalytics.setUserProperty(
                "is_sec",
                "${AiLoader.checkEnv(app)}"
            )
            Analytics.init(appAnalytics)

            // firebase init
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
            // The minimum interval is 3600 seconds, but fetch(7200) passes its own two-hour cache
            // expiration for this call. Fetched values take effect only once activate() runs, and
            // until then the defaults from default_remote_config apply.
            FirebaseRemoteConfig.getInstance().apply {
                setConfigSettingsAsync(configSettings)
                setDefaultsAsync(R.xml.default_remote_config)
                fetch(7200)
                    .addOnSuccessListener { activate() }
                    .addOnFailureListener { }
            }

            // db init
            anyscanResultDatabase = Room.databaseBuilder(
                applicationContext,
                AnyscanResultDatabase::class.java, "anyscan_result_db"
            ).addMigrations(
                ResultDbMigration
            ).build()

            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    // The AdState.isInitialized flag is set only at the end of this block, so the
                    // setup runs once per process, and it runs again on a later launch if it
                    // throws first.
                    if (!AdState.isInitialized) {
                        AdsLog.enabled = true
                        val config = AdConfig()
                        // The copy keeps the removals below from touching AdsLog.adUnitFlags.
                        val networks = HashSet(AdsLog.adUnitFlags)
                        config.networks = networks
                        config.appId = "ca-app-pub-0000000000000000~0000000000"

                        // Facebook networks are not used
                        networks.remove("fb")
                        // config.networks and networks are the same set object, so removals
                        // through either name change both.
                        config.networks.remove("fbiab_banner")
                        config.networks.remove("fb_interstitial")
                        config.networks.remove("fbnative_banner")
                        AdLogger.handler = AdLogHandler(10)

                        // Debug mode is switched on by a marker file on external storage
                        var debugEnabled = false
                        try {
                            // Any exception from reading external storage is swallowed, which
                            // leaves debug mode off.
                            debugEnabled = File(Environment.getExternalStorageDirectory(), "polelog").exists()
                        } catch (e: Exception) {
                        }
                        DebugFlags.enabled = debugEnabled

                        val logHelper = DialogHelper(9)
                        val ctx = AppHolder.get()
                        AdsLog.init(logHelper, config, ctx)
                        AdFreqConfig.get().init(ctx.applicationContext, null)
                        AdState.isInitialized = true
                    }
                    // runCatching keeps a failure here from ending the coroutine before the splash
                    // animation preload.
                    runCatching {
                        MediationFlags.instance.forceDisabled = false
                    }
                }
                // This runs after withContext returns, so the animation starts loading only once
                // the ad setup block has finished.
                LottieCompositionFactory.fromRawRes(this@ScannerApp, R.raw.splash_animation)
                    .addListener(SplashCompositionListener(1))
            }

            GlobalScope.launch {
                // The user info is fetched first, so VipStatus and Analytics get the id before
                // billing is initialized.
                val userInfo = AnyScanConfig.fetchUserInfo()
                VipStatus.setUserId(userInfo)
                Analytics.setUserId(id = userInfo.id)
                BillingManager.manager.init(AppHolder.get())
            }

            // Ad state is notified of every activity lifecycle change, and the observer below
            // follows the process moving between foreground and background.
            AppHolder.get().registerActivityLifecycleCallbacks(AdState.lifecycleCallbacks)
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(AppHolder.get()))
            DialogHelper.callbacks = Callbacks(5)
            // The manager is taken before AdsInitializer.prepare(), and its config is assigned
            // only after prepare() has run.
            val manager = AdsManagerProvider.get()
            val registryConfig = AdRegistry.defaultConfig
            AdsInitializer.prepare()
            manager.config = registryConfig
            AdsManagerProvider.get()
            registerActivityLifecycleCallbacks(ActivityCallbacks(2))
        }
        time.toString()
        System.currentTimeMillis()
    }

    /**
     * The property is assigned in onCreate, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var anyscanResultDatabase: AnyscanResultDatabase
}
