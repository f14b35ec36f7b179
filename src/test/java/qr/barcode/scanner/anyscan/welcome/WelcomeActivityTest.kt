/*
 * Drives the welcome pager from the launcher intent through its five pages. It checks each page's
 * video and text, that the shown video pauses and resumes with the lifecycle, that the Continue
 * button arrives late and bounces, that card numbers are sized to fit, and where the last page
 * leads. Pages are turned with the Compose Continue button, found through semantics nodes, and
 * turnTo waits for each move to settle before the next click. The activity is built lazily on
 * first use and closed after each test, which also puts the land-page config back to camera.
 */
package qr.barcode.scanner.anyscan.welcome

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import androidx.viewpager2.widget.ViewPager2
import app.camera.WelcomePageViewHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVideoView
import qr.barcode.scanner.activity.CameraActivity
import qr.barcode.scanner.activity.VipActivity
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.composeNodes
import qr.barcode.scanner.resetComposeFrameClock
import qr.barcode.scanner.await

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WelcomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetComposeFrameClock()
        // With no billing instance no product details are loaded, which the paywall path in the
        // last-page test relies on.
        BillingManager.instance = null
    }

    @After
    fun tearDown() {
        // closed, so that no page's effect still running lays out this screen in a later test
        controller.pause().stop().destroy()
        // Puts the land page back to camera after a test that sets it to purchase.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("conf_welcome_land_page" to "camera"))
    }

    /** The app as a user starts it: its launcher. */
    private val controller by lazy {
        // Non-null only when the manifest declares a launcher activity for this package.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().also { idle() }
    }
    private val activity by lazy { controller.get() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** Turns forward a page at a time by its Continue, as a user does, and back through the pager. */
    private fun turnTo(page: Int): WelcomePageViewHolder {
        val pager = activity.binding.viewPager
        // Going back jumps straight there without animation; going forward clicks Continue one
        // page at a time.
        if (page < pager.currentItem) pager.setCurrentItem(page, false)
        while (pager.currentItem < page) {
            val next = pager.currentItem + 1
            val shown = activity.getCurrentPageHolder()!!
            // The button only appears after a delay, so it is awaited on the current page before
            // the click.
            await { shown.node("Continue") != null }
            shown.node("Continue")!!.config[SemanticsActions.OnClick].action!!()
            await { pager.currentItem == next }
            // the pager stays on the next page once its own button is in
            val arrived = activity.getCurrentPageHolder()!!
            // Waits for the scroll to end and the new page's own button to show, so the next click
            // acts on the right holder.
            await { pager.scrollState == ViewPager2.SCROLL_STATE_IDLE && arrived.node("Continue") != null }
            assertEquals(next, pager.currentItem)
        }
        idle()
        return activity.getCurrentPageHolder()!!
    }

    private fun WelcomePageViewHolder.video() = shadowOf(itemView.findViewById<VideoView>(R.id.video))

    private fun WelcomePageViewHolder.nodes(): List<SemanticsNode> = itemView.findViewById<ViewGroup>(R.id.compose).composeNodes()

    /**
     * Finds a node either by its text or by its content description.
     */
    private fun WelcomePageViewHolder.node(text: String) = nodes().firstOrNull { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
    }

    @Test
    fun opensOnTheFivePagesInOrderPlayingTheShownPagesVideo() {
        // Each page, reached in turn, must be playing its own raw video; its text is collected for
        // the order check below.
        val texts = (0..4).map { page ->
            val holder = turnTo(page)
            assertEquals(ShadowVideoView.START, holder.video().currentVideoState)
            assertTrue(holder.video().videoURIString.endsWith("/" + listOf(R.raw.welcome_video0, R.raw.welcome_video1,
                R.raw.welcome_video2, R.raw.welcome_video3, R.raw.welcome_video4)[page]))
            holder.itemView.findViewById<TextView>(R.id.text).text.toString()
        }
        assertEquals(listOf(R.string.welcome_text_0, R.string.welcome_text_1, R.string.welcome_text_2, R.string.welcome_text_3,
            R.string.welcome_text_4).map(app::getString), texts)

        val holder = turnTo(2)
        // Stopping pauses the shown page's video, and starting again plays it.
        controller.pause().stop()
        assertEquals(ShadowVideoView.PAUSE, holder.video().currentVideoState)
        controller.start().resume()
        assertEquals(ShadowVideoView.START, holder.video().currentVideoState)
        // paused but still seen (a dialog over it), then resumed
        controller.pause()
        assertEquals(ShadowVideoView.PAUSE, holder.video().currentVideoState)
        controller.resume()
        assertEquals(ShadowVideoView.START, holder.video().currentVideoState)

        // Back on the pager does not finish the welcome screen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the reveal's animator ends only with legacy graphics
    fun theLastPagesButtonGoesOnToTheCameraOrThePaywall() {
        // With camera as land page, the last Continue runs a reveal over the root (which then has
        // more than one child), starts CameraActivity with showTutorial and finishes the welcome
        // screen.
        val last = turnTo(4)
        await { last.node("Continue") != null }
        last.node("Continue")!!.config[SemanticsActions.OnClick].action!!()
        await { shadowOf(activity).peekNextStartedActivity() != null }
        // the reveal comes first, then the camera screen with its tutorial
        assertTrue(activity.binding.root.childCount > 1)
        val camera = shadowOf(activity).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        assertTrue(camera.getBooleanExtra("showTutorial", false))
        assertTrue(activity.isFinishing)

        // to the paywall only once billing is ready
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("conf_welcome_land_page" to "purchase"))
        // With purchase as land page but no product details, proceeding records bill_not_ready and
        // starts nothing at once; the camera is started later instead.
        activity.proceedFromWelcome()
        assertEquals("bill_not_ready", FirebaseCrashlytics.getInstance().exceptions.last().message)
        assertNull(shadowOf(activity).nextStartedActivity)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CameraActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Once one product's details are loaded, billing is ready. The next proceed opens the
        // paywall at once, marked as coming from welcome and asking for the camera afterwards.
        runBlocking { BillingManager.getInstance(app).queryProductDetails("vip_lifetime", "test") }
        activity.proceedFromWelcome()
        val paywall = shadowOf(activity).nextStartedActivity
        assertEquals(VipActivity::class.java.name, paywall.component!!.className)
        assertEquals("welcome", paywall.getStringExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from"))
        assertTrue(paywall.getBooleanExtra("openCameraAfterFinish", false))
    }

    @Test
    fun thePagesShowTheirImageAndCardsAndTheirButtonAfterItsDelay() {
        val first = turnTo(0)
        // The first page shows its Welcome node straight away, but Continue only after its delay.
        assertTrue(first.node("Welcome") != null)
        assertNull(first.node("Continue"))
        await { first.node("Continue") != null }
        // it bounces, then settles
        val bounced = first.node("Continue")!!.boundsInRoot.width
        await { first.node("Continue")!!.boundsInRoot.width < bounced }

        // the animal card's numbers take the largest size that fits, below 24 sp on this screen
        val animal = turnTo(1)
        // Reads the font size chosen for the 12yrs text by asking its node for its text layout.
        fun numberSize() = mutableListOf<TextLayoutResult>()
            .also { animal.node("12yrs")!!.config[SemanticsActions.GetTextLayoutResult].action!!(it) }
            .single().layoutInput.style.fontSize.value
        // The size must settle below 24 sp and still stay above 12 sp.
        await { numberSize() < 24f }
        assertTrue("${numberSize()} sp", numberSize() > 12f)
        // The other card pages are recognised by their own numbers.
        assertTrue(turnTo(2).node("250kcal") != null && turnTo(3).node("2cm") != null)
    }
}
