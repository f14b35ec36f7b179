/*
 * Checks application start-up end to end: one test calls onCreate again and then expects the saved
 * locale applied, a working result database, remote-config defaults, analytics properties with no
 * consent granted, ads set up, the fetched user id stored and billing connected. Work that
 * start-up hands to other threads is waited for by awaitTrue. AppStart's service is started once
 * before the class and stopped after it, so every test shares it. One test makes the service fail
 * the next user-info call to see the fetch tried again.
 */
package qr.barcode.scanner

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.camera.AdState
import app.camera.AdsLog
import app.camera.MediationFlags
import app.camera.Prefs
import app.camera.SplashCompositionListener
import app.camera.VipStatus
import com.android.billingclient.api.BillingClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pixie.ai.network.api.AiApi
import qr.barcode.scanner.billing.BillingManager

@RunWith(RobolectricTestRunner::class)
class ScannerAppTest {
    private val app = RuntimeEnvironment.getApplication() as ScannerApp

    /** AppCompat reaches the platform's app locales through a live AppCompat activity. */
    private fun openAppCompatActivity() {
        // AppCompatActivity needs an AppCompat theme, so the theme is set on the built activity
        // before setup creates it; the test then reads AppCompatDelegate's locales while this
        // activity lives.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        controller.setup()
    }

    /** Runs the main looper until [done] holds, for work that start-up hands to other threads. */
    private fun awaitTrue(done: () -> Boolean) {
        // Ten-second wall-clock deadline. Each pass idles the main looper so posted callbacks run,
        // then sleeps 20 ms so background threads can move on; a condition that never holds fails
        // with "timed out" instead of hanging the run.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun appStartSetsUpEveryService() {
        // a restart picks up the locale saved before
        openAppCompatActivity()
        // Saved before onCreate runs again, so the assertion below shows that start-up reads the
        // tag back and applies it.
        Prefs.putString(app, "pref_locale", "de")
        app.onCreate()
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        // Writes one row and reads it back through the raw helper, which needs the
        // recognize_result table to exist with time and json columns.
        app.anyscanResultDatabase.openHelper.writableDatabase.run {
            execSQL("INSERT INTO recognize_result (time, json) VALUES (?, ?)", arrayOf(1L, "{}"))
            query("SELECT json FROM recognize_result WHERE time = 1").use { assertTrue(it.moveToFirst()) }
        }
        assertEquals("vip_back", FirebaseRemoteConfig.getInstance().getString("conf_special_offer_pos"))
        assertEquals("false", FirebaseAnalytics.getInstance(app).userProperties["is_loyal"])
        // No consent type may be GRANTED after start-up.
        assertFalse(FirebaseAnalytics.ConsentStatus.GRANTED in FirebaseAnalytics.getInstance(app).consent.values)

        // Ad set-up ends off the main thread, so both flags are awaited before the ad config is
        // read; its networks must include admob and none starting with fb.
        awaitTrue { AdState.isInitialized && SplashCompositionListener.splash != null }
        val networks = AdsLog.config!!.networks
        assertTrue("admob" in networks)
        assertFalse(networks.any { it.startsWith("fb") })
        assertFalse(MediationFlags.instance.forceDisabled)

        val installId = Prefs.getString(app, "install_id", null)!!
        // Asks the service directly for the same install id, which gives the id that start-up
        // should have stored in VipStatus and in analytics.
        val userId = runBlocking { AiApi(service.baseUrl).userInfo(installId) }.id
        awaitTrue { VipStatus.userId == userId && FirebaseAnalytics.getInstance(app).userId == userId }
        // Details of two products are expected once billing has connected.
        awaitTrue { BillingManager.manager.skuDetails.value.size == 2 }
        assertEquals(BillingClient.ConnectionState.CONNECTED, BillingManager.manager.connectionState())
    }

    @Test
    fun userInfoIsFetchedAgainAfterAServiceError() {
        // The next user-info call answers with status 500. The test waits until that failure has
        // been used up, then expects a later fetch to have set the user id all the same.
        service.nextUserInfoFailure = 500
        app.onCreate()
        awaitTrue { service.nextUserInfoFailure == null }
        val userId = runBlocking { AiApi(service.baseUrl).userInfo(Prefs.getString(app, "install_id", null)!!) }.id
        awaitTrue { VipStatus.userId == userId }
    }

    @Test
    fun setAppLocaleStoresTheTagAndAppliesIt() {
        openAppCompatActivity()
        ScannerApp.setAppLocale("fr")
        assertEquals("fr", Prefs.getString(app, "pref_locale", null))
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // an empty or null tag follows the system
        ScannerApp.setAppLocale("")
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
        ScannerApp.setAppLocale(null)
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
        // After null, the stored tag is gone as well, not only the applied locales.
        assertEquals(null, Prefs.getString(app, "pref_locale", null))
    }

    /**
     * A getter, so every read sees the service that AppStart holds after startService.
     */
    private val service get() = AppStart.service

    companion object {
        @BeforeClass
        @JvmStatic
        fun startService() = AppStart.startService()

        @AfterClass
        @JvmStatic
        fun stopService() = AppStart.stopService()
    }
}
