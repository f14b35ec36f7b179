/*
 * Tests BillingManager's product details, purchase flows and VIP state under Robolectric. Before
 * each test the singleton and the VIP flag are cleared, so getInstance builds a new manager.
 * Product queries run inside runBlocking and fill plansFlow, keyed by plan, offer or product id.
 * vipFlow and VipStatus are checked after launching flows and after recording a purchase.
 */
package qr.barcode.scanner.billing

import android.app.Activity
import app.camera.TrialPlan
import app.camera.VipStatus
import com.android.billingclient.api.PlayStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private lateinit var manager: BillingManager

    @Before
    fun freshManager() {
        // Clearing the singleton first makes the following getInstance create a manager with no
        // plans loaded.
        BillingManager.instance = null
        VipStatus.setVip(false)
        manager = BillingManager.getInstance(RuntimeEnvironment.getApplication())
    }

    @Test
    fun plansComeFromTheProductDetails() {
        runBlocking {
            manager.queryProductDetails("vip_subscription", "test")
            manager.queryProductDetails("vip_lifetime", "test")
        }
        val plans = manager.plansFlow.value
        // Keys keep the order of the queries: the subscription's four plan and offer ids first,
        // then the lifetime product's id.
        assertEquals(listOf("weekly", "weekly-trial", "yearly", "yearly-intro", "vip_lifetime"), plans.keys.toList())
        val trial = plans.getValue("weekly-trial") as TrialPlan
        // The weekly trial offer gives 3 free days and then $4.99 a week, with no intro price.
        assertEquals(3, trial.freeTrialDays())
        assertEquals("$4.99", trial.price)
        assertEquals("week", trial.period)
        assertFalse(trial.hasIntroOffer())
        val intro = plans.getValue("yearly-intro") as TrialPlan
        // The yearly intro offer has no free days; it starts at a reduced $19.99 instead.
        assertEquals(0, intro.freeTrialDays())
        assertEquals("$19.99", intro.introPrice)
        val lifetime = plans.getValue("vip_lifetime")
        assertFalse(lifetime is TrialPlan)
        assertEquals("$69.99", lifetime.formattedPrice())
        // The one-time lifetime product is a plain plan at $69.99 with no offer token.
        assertNull(lifetime.offerToken())
    }

    @Test
    fun aPurchaseFlowLeavesTheUserNotVip() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking {
            manager.launchSubscription(activity, "vip_subscription", "weekly", "test", null)
            manager.launchPurchase(activity, "vip_lifetime", "test")
        }
        // Launching the subscription and purchase flows alone grants nothing; neither VIP flag
        // changes.
        assertFalse(VipStatus.isVip())
        assertFalse(manager.vipFlow.value)
    }

    @Test
    fun onlyARecordedPurchaseMakesTheUserVip() {
        runBlocking { manager.queryProductDetails("vip_lifetime", "test") }
        assertFalse(VipStatus.isVip())
        // Recording the purchase must set both VipStatus and vipFlow by the time the call returns,
        // because they are asserted with no waiting.
        PlayStoreStandIn.recordPurchase("vip_lifetime")
        assertTrue(VipStatus.isVip())
        assertTrue(manager.vipFlow.value)
    }
}
