/*
 * Exercises the paywall screen and its special-offer sheet: plans chosen by remote config, the
 * trial switch, purchase launch, restore debouncing, the back-press retention dialog, and the
 * sheet's texts, countdown and close. Each test starts unpaid, with no billing instance and no
 * recorded purchase flows. config sets a remote-config default before open builds the activity. A
 * launched purchase shows up as an entry in PlayStoreStandIn.flows, while VIP status stays false.
 * Time moves by idling the main looper for a chosen duration, and awaitTrue pumps it until
 * background work lands.
 */
package qr.barcode.scanner.activity

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewRootImpl
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.camera.VipStatus
import com.android.billingclient.api.PlayStoreStandIn
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.data.category.CategoryData
import qr.barcode.scanner.fragment.OfferDialogFragment
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun unpaid() {
        // Clearing the shared billing instance and the flow list lets each test build its own
        // billing and count launches from zero.
        BillingManager.instance = null
        VipStatus.setVip(false)
        PlayStoreStandIn.flows.clear()
    }

    /**
     * The from extra names the entry point, which decides how back behaves; openCameraAfterFinish
     * asks for the camera once the paywall closes, as the back test checks.
     */
    private fun open(from: String = "settings", openCamera: Boolean = false) = Robolectric.buildActivity(
        VipActivity::class.java,
        Intent(app, VipActivity::class.java)
            .putExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from", from)
            .putExtra("openCameraAfterFinish", openCamera),
    ).setup().also {
        // Robolectric leaves the window hidden, where animations wait to be shown.
        (it.get().window.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)
        // Runs whatever became due once the window was shown.
        idle()
    }

    /**
     * Sets one remote-config default. It must be called before open so the screen sees it when it
     * is created.
     */
    private fun config(key: String, json: String) = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(key to json))

    /**
     * With zero it runs only tasks already due; with a longer duration it moves the looper clock
     * forward and runs what falls due on the way.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    private fun awaitTrue(done: () -> Boolean) {
        // Ten seconds in nanoseconds; every pass idles the looper and sleeps 20 ms before checking
        // again.
        val deadline = System.nanoTime() + 10_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < deadline)
            idle()
            Thread.sleep(20)
        }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun paywallShowsTheConfiguredPlans() {
        // Four plan ids are configured but three plans show, and the screen logs vip_dialog_error
        // with "wrong config". yearly-intro, the default, ends up at index 1 and starts selected.
        config("paywall_default", """{"plan_ids":["weekly-trial","monthly","yearly-intro","vip_lifetime"],"default_plan_id":"yearly-intro"}""")
        val activity = open().get()
        val root = activity.binding.root
        assertEquals(listOf("weekly-trial", "yearly-intro", "vip_lifetime"), activity.plans.map { it.planId })
        assertTrue(activity.binding.vipPlans.getChildAt(1).isSelected)
        assertEquals("$39.99/year", activity.binding.vipPlans.getChildAt(1).text(R.id.planPrice))
        assertEquals(View.VISIBLE, activity.binding.trialLayout.visibility)
        assertEquals("Continue", root.text(R.id.purchase))
        assertEquals(View.GONE, activity.binding.pricePhaseDetail.visibility)
        val error = FirebaseAnalytics.getInstance(app).events.last { it.first == "vip_dialog_error" }
        assertEquals("wrong config", error.second!!.getString("msg"))

        // Turning the trial switch on changes the button label, shows the price phase detail and
        // swaps in the trial cancel terms.
        activity.binding.trialSwitch.performClick()
        assertTrue(activity.binding.trialSwitch.isSelected)
        assertEquals("3 days free trial", root.text(R.id.purchase))
        assertEquals(View.VISIBLE, activity.binding.pricePhaseDetail.visibility)
        assertEquals(activity.getString(R.string.vip_cancel_terms_free_trial), root.text(R.id.cancelTerms))

        // The third card (vip_lifetime) brings back the Continue label and the plain cancel terms.
        activity.binding.vipPlans.getChildAt(2).performClick()
        assertEquals("Continue", root.text(R.id.purchase))
        assertEquals(activity.getString(R.string.vip_cancel_terms), root.text(R.id.cancelTerms))
    }

    @Test
    fun purchaseLaunchesBillingAndTheUserStaysNotVip() {
        val controller = open()
        val activity = controller.get()
        val animation = activity.findViewById<LottieAnimationView>(R.id.freeTrialAnimation)
        // The free-trial animation loads asynchronously; its composition is awaited so that
        // isAnimating means something after the click.
        awaitTrue { animation.composition != null }

        // The click shows the paying overlay and starts the animation at once, but no flow is
        // launched yet. Only after the looper moves two seconds does one appear, carrying the
        // weekly-trial offer token.
        activity.binding.purchaseLayout.performClick()
        assertEquals(View.VISIBLE, activity.binding.payingLayout.visibility)
        assertTrue(animation.isAnimating)
        assertTrue(PlayStoreStandIn.flows.isEmpty())
        idle(Duration.ofSeconds(2))
        awaitTrue { PlayStoreStandIn.flows.size == 1 }
        assertEquals("token-weekly-trial", PlayStoreStandIn.flows[0].offerToken)

        // Selecting index 2 launches the vip_lifetime product.
        activity.selectedIndex = 2
        activity.binding.purchaseLayout.performClick()
        awaitTrue { PlayStoreStandIn.flows.size == 2 }
        assertEquals("vip_lifetime", PlayStoreStandIn.flows[1].productDetails.productId)

        // With no plan selected (-1), the launch uses the weekly offer token.
        activity.selectedIndex = -1
        activity.binding.purchaseLayout.performClick()
        awaitTrue { PlayStoreStandIn.flows.size == 3 }
        assertEquals("token-weekly", PlayStoreStandIn.flows[2].offerToken)

        // Coming back from the billing flow (pause, then resume) hides the paying overlay. No
        // purchase completes, so the user is still not VIP.
        controller.pause().resume()
        assertEquals(View.GONE, activity.binding.payingLayout.visibility)
        assertFalse(VipStatus.isVip())
    }

    @Test
    fun restoreIsDebouncedAndHiddenForVip() {
        // A VIP user gets no restore button.
        VipStatus.setVip(true)
        assertEquals(View.GONE, open().get().binding.restore.visibility)
        VipStatus.setVip(false)
        val restore = open().get().binding.restore
        // Two quick clicks give one toast. After three seconds of looper time, a third click gives
        // another, so repeat clicks are ignored for up to that long.
        restore.performClick()
        restore.performClick()
        assertEquals(1, ShadowToast.shownToastCount())
        idle(Duration.ofSeconds(3))
        restore.performClick()
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun backOffersTheRetentionDialogOnceThenOpensTheCamera() {
        // Opened from settings and asking for the camera, the first back shows the retention
        // dialog instead of finishing. Its negative button finishes the paywall, starts
        // CameraActivity and leaves chat as the current category.
        val activity = open(openCamera = true).get()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("chat", CategoryData.current.key)

        // These entry points get no retention dialog: back finishes the paywall at once.
        for (from in listOf("welcome", "reward_dialog", "deep_learn_free_chat", "first_anyscan_pop_capture")) {
            val other = open(from).get()
            other.onBackPressed()
            assertTrue(from, other.isFinishing)
        }
        // Once a purchase has been started, back finishes the paywall and starts no other
        // activity.
        val buying = open().get()
        buying.binding.purchaseLayout.performClick()
        buying.onBackPressed()
        assertTrue(buying.isFinishing)
        assertEquals(null, shadowOf(buying).nextStartedActivity)

        // a special offer shows once: after its sheet closes, back leaves the paywall
        val sheet = offerSheet("yearly-intro")
        // The sheet's host is the paywall. Dismissing the sheet and idling hands back to the
        // paywall, and its next back finishes it.
        val offered = sheet.requireActivity()
        sheet.dismiss()
        idle()
        offered.onBackPressed()
        assertTrue(offered.isFinishing)
    }

    /** Opens the paywall with a special offer standing for "yearly", and the offer sheet by back. */
    private fun offerSheet(offerId: String, endTime: String = ""): OfferDialogFragment {
        // offer_ids ties the yearly plan to offerId. When a test passes endTime, it becomes
        // end_time in the yyyy-MM-dd HH:mm form the tests format.
        config("paywall_special_offer", """{"plan_ids":["yearly"],"default_plan_id":"yearly","offer_ids":{"yearly":"$offerId"},"end_time":"$endTime"}""")
        val activity = open().get()
        // With a special offer configured, back opens the sheet tagged special_offer and the
        // paywall stays open.
        activity.onBackPressed()
        idle()
        assertFalse(activity.isFinishing)
        return activity.supportFragmentManager.findFragmentByTag("special_offer") as OfferDialogFragment
    }

    @Test
    fun offerSheetTextsFollowThePlanKind() {
        // Trial, intro-price and plain products each give their own headline, and a plain product
        // has no totalPrice line.
        val trial = offerSheet("weekly-trial").requireView()
        assertEquals("3 days free trial", trial.text(R.id.highlightPrice))
        assertEquals("3 days free, then $4.99/week $4.99", trial.text(R.id.totalPrice))
        assertEquals("Start free trial", trial.text(R.id.purchase))
        val intro = offerSheet("yearly-intro").requireView()
        assertEquals("$19.99 for the first year", intro.text(R.id.highlightPrice))
        assertEquals("$19.99 for the first year, then $39.99/year", intro.text(R.id.totalPrice))
        val plain = offerSheet("vip_lifetime").requireView()
        assertEquals("$69.99, regular $69.99", plain.text(R.id.highlightPrice))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.totalPrice).visibility)
    }

    @Test
    fun offerSheetCountsDownBuysAndCloses() {
        // The format drops seconds, so the end falls 140 to 200 s ahead and the countdown reads
        // 00:02:xx or 00:03:xx.
        val end = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(System.currentTimeMillis() + 200_000)
        val sheet = offerSheet("yearly-intro", end)
        val view = sheet.requireView()
        val timerLeft = view.findViewById<View>(R.id.timerLeft)
        assertEquals(end, view.text(R.id.timerText))
        assertTrue(view.text(R.id.timerLeft).matches(Regex("00:0[23]:\\d\\d")))
        // Buying from the sheet launches the yearly-intro offer token and, once the flow is out,
        // hides the sheet's paying overlay.
        view.findViewById<View>(R.id.purchaseLayout).performClick()
        awaitTrue { PlayStoreStandIn.flows.isNotEmpty() && view.findViewById<View>(R.id.payingLayout).visibility == View.GONE }
        assertEquals("token-yearly-intro", PlayStoreStandIn.flows[0].offerToken)
        assertFalse(VipStatus.isVip())
        // Four minutes later the end has passed and the countdown view is hidden.
        idle(Duration.ofMinutes(4))
        assertEquals(View.GONE, timerLeft.visibility)

        // Year 2999 keeps the end far ahead, so the timer is still running when the sheet is
        // closed.
        val closedSheet = offerSheet("yearly-intro", end.replaceRange(0, 4, "2999"))
        val paywall = closedSheet.requireActivity() as VipActivity
        val closed = closedSheet.requireView()
        closed.findViewById<View>(R.id.close).performClick()
        idle()
        assertFalse(closedSheet.isAdded)
        // the paywall then offers the discounted plan in its place
        assertEquals("yearly-intro", paywall.plans[1].planId)
        // Once the sheet is gone its countdown stops: five seconds later the text has not changed.
        val shown = closed.text(R.id.timerLeft)
        idle(Duration.ofSeconds(5))
        assertEquals(shown, closed.text(R.id.timerLeft))
    }

    @Test
    fun aSheetWithoutAPlanDismissesItself() {
        // A sheet shown without arguments has no plan. It removes itself and records an "invalid
        // offer" exception in Crashlytics.
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val sheet = OfferDialogFragment()
        sheet.show(activity.supportFragmentManager, "offer")
        idle()
        assertFalse(sheet.isAdded)
        assertEquals("invalid offer", FirebaseCrashlytics.getInstance().exceptions.last().message)
    }
}
