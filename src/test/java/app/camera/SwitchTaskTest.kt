/*
 * Runs SwitchTask and nearby singletons against real library objects. The tests cover the billing
 * client, the cached API service, the discovery screen's generate button, the free-chat paywall,
 * remote-config defaults with their fallbacks, EXIF reading, and Glide cache access. SwitchTask is
 * built from a number and an argument and then invoked; each test casts the result to the type it
 * expects. Shared global state (purchases, VIP status, a system property, the Glide singleton) is
 * restored in finally blocks, so later tests start clean.
 */
package app.camera

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.github.panpf.zoomimage.glide.GlideHttpImageSource
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import okio.Source
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import qr.barcode.scanner.activity.CreateContainerActivity
import qr.barcode.scanner.activity.VipActivity
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.fragment.DiscoveryFragment

@RunWith(RobolectricTestRunner::class)
class SwitchTaskTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theBillingClientIsBuiltWithItsListenerAndPendingPurchases() {
        val manager = BillingManager(app)
        // Only the presence of pending purchase parameters is checked, not their contents.
        assertNotNull((SwitchTask(6, manager)() as BillingClient).pendingPurchasesParams)
        try {
            runBlocking { manager.queryProductDetails("vip_lifetime", "test") }
            // Recording a purchase of the queried product must turn vipFlow on.
            PlayStoreStandIn.recordPurchase("vip_lifetime")
            assertTrue(manager.vipFlow.value)
        } finally {
            // Purchases and VIP status are global, so they are reset even if an assertion fails.
            PlayStoreStandIn.clearPurchases()
            VipStatus.setVip(false)
        }
    }

    @Test
    fun theApiServiceIsBuiltOncePerBaseUrlAndRebuiltWhenItChanges() {
        // The property's earlier value is kept so the finally block can put it back, or clear it
        // if there was none.
        val setting = System.getProperty("ai.service.url")
        try {
            System.setProperty("ai.service.url", "http://localhost:8081/")
            val service = ApiConfig.service
            // The same base URL returns the very same service instance.
            assertSame(service, ApiConfig.service)
            System.setProperty("ai.service.url", "http://localhost:8082/")
            // Changing the property gives a new service, and the cache records the new base URL.
            assertNotSame(service, ApiConfig.service)
            assertEquals("http://localhost:8082/", ApiClientCache.baseUrl)
        } finally {
            if (setting == null) System.clearProperty("ai.service.url") else System.setProperty("ai.service.url", setting)
        }
    }

    @Test
    fun generateOnTheDiscoveryScreenOpensTheCreateScreenAndLogsIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DiscoveryFragment()
        // commitNow makes the fragment's view exist before the click.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().findViewById<View>(R.id.generate).performClick()
        assertEquals(CreateContainerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The last logged event must be the click, named discovery_click with name generate.
        val (name, params) = FirebaseAnalytics.getInstance(app).events.last()
        assertEquals("discovery_click" to "generate", name to params!!.getString("name"))
    }

    @Test
    fun theFreeChatLimitOpensThePaywallOnlyForNonVipUsers() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        VipStatus.setVip(true)
        // A VIP user hits the limit without any screen being started.
        SwitchTask(19, activity)()
        assertNull(shadowOf(activity).nextStartedActivity)
        VipStatus.setVip(false)
        SwitchTask(19, activity)()
        val paywall = shadowOf(activity).nextStartedActivity
        assertEquals(VipActivity::class.java.name, paywall.component!!.className)
        // The paywall is told where it came from through the extra_from string.
        assertEquals("deep_learn_free_chat", paywall.getStringExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from"))
    }

    @Test
    fun creditLoyalCountAndChatAidDefaultsFollowRemoteConfigAndTheirFallbacks() {
        fun config(initialCredit: Long, maxCredit: Long, loyalCount: Long, chatAid: String, chatVersion: String = "") = FirebaseRemoteConfig.getInstance().setDefaultsAsync(
            mapOf("initial_credit" to initialCredit, "max_credit" to maxCredit, "loyal_entry_anyscan_cnt" to loyalCount,
                "explore_chat_aid" to chatAid, "explore_chat_version" to chatVersion)
        )
        // Gathers the stored credits and four DefaultValueFactory values, one list per
        // remote-config setting.
        fun defaults() = listOf(Prefs.getCredits(), DefaultValueFactory(28).create(), DefaultValueFactory(26).create(),
            DefaultValueFactory(4).create(), DefaultValueFactory(5).create())

        config(-1, 0, 0, "")
        // Read against the inputs: an initial credit of −1 gives 3, and empty strings fall back to
        // "6" and "3_17_1". Max credit 0 falls back to 30 and loyal count 0 to 10.
        assertEquals(listOf(3, 30, 10L, "6", "3_17_1"), defaults())
        config(0, -4, -2, "9")
        // A negative max credit (−4) also gives 30. A negative loyal count (−2) is kept as it is.
        assertEquals(listOf(5, 30, -2L, "9", "3_17_1"), defaults())
        config(4_294_967_295 + 8, 4_294_967_297, 7, "", "4_0")
        // Large values keep only their low 32 bits. 4_294_967_295 + 8 = 2^32 + 7 gives 7, and
        // 4_294_967_297 = 2^32 + 1 gives 1.
        assertEquals(listOf(7, 1, 7L, "6", "4_0"), defaults())
    }

    @Test
    fun theExifOrientationIsReadFromAnImage() {
        // A JPEG holding only an EXIF segment whose one entry is the orientation, 6 (rotate 90°).
        val tiff = byteArrayOf(0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0)
        val exif = "Exif".toByteArray() + byteArrayOf(0, 0) + tiff
        val jpeg = byteArrayOf(-1, -40, -1, -31, 0, (exif.size + 2).toByte()) + exif + byteArrayOf(-1, -39)
        // The image source reopens the bytes as an okio Source each time it is asked.
        val source = ImageSource { SwitchTask(24, jpeg)() as Source }
        assertEquals(6, (SwitchTask(0, ImageSourceHolder(source))() as ExifOrientation).exifOrientation)
        // An empty byte array gives orientation 0 rather than an error.
        assertEquals(0, (SwitchTask(0, ImageSourceHolder { SwitchTask(24, ByteArray(0))() as Source })() as ExifOrientation).exifOrientation)
    }

    @Test
    fun glideCacheReadersGiveTheCachesOrNull() {
        val glide = Glide.get(app)
        try {
            // With Glide's default disk cache the reader returns a cache object.
            assertNotNull(SwitchTask(22, GlideHttpImageSource(glide))())
            val caches = SwitchTask(25, GlideCacheOwner(glide))() as GlideCaches
            assertSame(glide, caches.glide)
            assertNotNull(caches.memoryCache)

            Glide.tearDown()
            // With a disk-cache factory that returns null, the same reader gives null.
            Glide.init(app, GlideBuilder().setDiskCache { null })
            assertNull(SwitchTask(22, GlideHttpImageSource(Glide.get(app)))())
        } finally {
            // Glide is a process-wide singleton, so it is torn down even on failure.
            Glide.tearDown()
        }
    }
}
