/*
 * Robolectric tests for ExploreActivity, the Compose chat screen about a recognized object. The
 * tests find Compose semantics nodes by text and call their click, set-text and scroll actions
 * directly. They read the list's vertical scroll range to tell whether it sits at the end, and
 * they check the stored messages through the repository. Billing state is faked through recorded
 * purchases, and the AI service is shared by the class as in the view model tests. Each test
 * starts with a fresh in-memory database, no purchases and no VIP.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.room.Room
import app.camera.ChatMessage
import app.camera.Prefs
import app.camera.VipStatus
import com.android.billingclient.api.PlayStoreStandIn
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import qr.barcode.scanner.AppStart
import qr.barcode.scanner.composeNodes
import qr.barcode.scanner.resetComposeFrameClock
import qr.barcode.scanner.activity.VipActivity
import qr.barcode.scanner.anyscan.AnyscanDetailActivity
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.billing.BillingManager
import qr.barcode.scanner.data.AppDataStore
import qr.barcode.scanner.data.AppDatabase
import java.time.Duration
import qr.barcode.scanner.await

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val rose = RecognizeObject("plant", "Rose", null, null, null, "A shrub", emptyList<Any>(), emptyList<Any>(), 7L, "")
    private val askRose = "Tell me more about Rose"

    @Before
    fun setUp() {
        // Runs before any activity is built in the test.
        resetComposeFrameClock()
        AppDataStore.instance = AppDataStore(Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build())
        PlayStoreStandIn.clearPurchases()
        BillingManager.instance = null
        VipStatus.setVip(false)
    }

    @After
    fun tearDown() {
        PlayStoreStandIn.clearPurchases()
        VipStatus.setVip(false)
        AppDataStore.instance?.database?.close()
        AppDataStore.instance = null
    }

    private fun messages() = runBlocking { ChatMessageRepository.messageDao().getAllByRecognizeIdFlow(7L).first() }

    /**
     * Twenty stored answers make the list long enough to scroll, so an end position can be
     * checked.
     */
    private fun insertEarlierAnswers() = runBlocking {
        ChatMessageRepository.insertMessages((1..20).map { ChatMessage(timestamp = 7L, role = MESSAGE_ROLE_SERVER, content = "Earlier answer $it") })
    }

    private fun open(intent: Intent = Intent(app, ExploreActivity::class.java).putExtra(ExploreActivity.EXTRA_RECOGNIZE_OBJECT, rose)) =
        Robolectric.buildActivity(ExploreActivity::class.java, intent).setup().get()


    private fun ExploreActivity.nodes() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0).composeNodes()

    private fun ExploreActivity.node(text: String) =
        nodes().firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    private fun ExploreActivity.shows(text: String) = node(text) != null

    /**
     * Calls the node's OnClick action directly and fails if no node shows the text.
     */
    private fun ExploreActivity.click(text: String) = node(text)!!.config[SemanticsActions.OnClick].action!!()

    /** The list's scroll position and its end. */
    private fun ExploreActivity.scroll() = nodes().first { SemanticsProperties.VerticalScrollAxisRange in it.config }
        .config[SemanticsProperties.VerticalScrollAxisRange].let { it.value() to it.maxValue() }

    /**
     * Requires max > 0, so a list too short to scroll never counts as being at its end.
     */
    private fun ExploreActivity.atTheEnd() = scroll().let { (value, max) -> max > 0f && value == max }

    @Test
    fun opensOnAResultInsertsItsWelcomeOnceAndScrollsToIt() {
        insertEarlierAnswers()
        // Enters through the result screen's explore button and opens the intent it started, as
        // the app does.
        val json = """{"version":2,"recognizeObject":{"category":"plant","entity":"Rose","description":"A shrub","timestamp":7},"components":[]}"""
        val result = Robolectric.buildActivity(
            AnyscanDetailActivity::class.java, Intent(app, AnyscanDetailActivity::class.java).putExtra(AnyscanDetailActivity.EXTRA_RESULT, json)
        ).setup().get()
        result.binding.explore.performClick()
        val activity = open(shadowOf(result).nextStartedActivity)
        await { activity.shows("Hi! Ask me anything about Rose.") && activity.shows(askRose) && activity.atTheEnd() }
        // Extra looper time shows that the welcome is stored only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1, messages().count { it.type == MessageType.Welcome })
    }

    @Test
    fun aTypedQuestionIsShownAndItsAnswerStreamedIntoTheList() {
        // Product details are queried first and then a lifetime purchase is recorded, which makes
        // the user VIP so answers are not locked.
        runBlocking { BillingManager.getInstance(app).queryProductDetails("vip_lifetime", "test") }
        PlayStoreStandIn.recordPurchase("vip_lifetime")
        val activity = open()
        await { activity.shows(askRose) }
        val field = activity.nodes().first { SemanticsActions.SetText in it.config }
        // Surrounding spaces are expected to be trimmed from the sent question.
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(" Is it edible? "))
        activity.click("Send")
        await { activity.shows("Is it edible?") && activity.shows("Is it edible?\nRose\nA shrub") }
        assertTrue(messages().any { it.role == MESSAGE_ROLE_USER && it.content == "Is it edible?" })
    }

    @Test
    fun aShortcutQuestionIsLoggedRemovedAndAsked() {
        val activity = open()
        await { activity.shows(askRose) }
        activity.click(askRose)
        val answer = "$askRose\nRose\nA shrub"
        await { activity.shows(answer) }
        val event = FirebaseAnalytics.getInstance(app).events.last { it.first == "result_page_deep_explore_click" }.second!!
        assertEquals("topic" to askRose, event.getString("name") to event.getString("content"))
        // The clicked shortcut is removed and the other one stays.
        assertEquals(listOf("Tell me more about A shrub"), messages().filter { it.type == MessageType.Shortcut }.map { it.content })
        assertTrue(messages().any { it.role == MESSAGE_ROLE_USER && it.content == askRose })
    }

    @Test
    fun pastTheFreeChatsAnswersLockAndTheInputOpensThePaywallUntilVip() {
        // A count of 4 in session 7 is past the free chats, so the next answer locks.
        Prefs.putInt(app, "deep_explore_chat_cnt", 4, true)
        Prefs.putLong(app, "deep_explore_first_session", 7L, true)
        val activity = open()
        await { activity.shows(askRose) }
        activity.click(askRose)
        val locked = "This answer is for VIP members. Become VIP to read it."
        await { activity.shows(locked) && messages().any { it.locked && it.content.isNotEmpty() } }
        // While answers are locked, Send opens the paywall with "deep_learn_free_chat" as its
        // source.
        activity.click("Send")
        val paywall = shadowOf(activity).nextStartedActivity
        assertEquals(VipActivity::class.java.name, paywall.component!!.className)
        assertEquals("deep_learn_free_chat", paywall.getStringExtra("all.qrcodescanner.barcode.qrcode.scanner.extra_from"))

        runBlocking { BillingManager.getInstance(app).queryProductDetails("vip_lifetime", "test") }
        PlayStoreStandIn.recordPurchase("vip_lifetime")
        // After the purchase, the locked answer is shown with its full text and nothing stays
        // locked.
        await { activity.shows("$askRose\nRose\nA shrub") && !activity.shows(locked) }
        assertTrue(messages().none { it.locked })
    }

    @Test
    fun theKeyboardShowingScrollsToTheEnd() {
        insertEarlierAnswers()
        val activity = open()
        await { activity.shows(askRose) && activity.atTheEnd() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Scrolls to the top so that the move back to the end can only come from the keyboard.
        activity.nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(0)
        await { activity.scroll().first == 0f }
        val keyboard = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
            .setVisible(WindowInsetsCompat.Type.ime(), true).build()
        // A visible keyboard 300 px tall is dispatched, and the list is expected to scroll to its
        // end.
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, keyboard)
        await { activity.atTheEnd() }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startService() = AppStart.startService()

        @AfterClass
        @JvmStatic
        fun stopService() = AppStart.stopService()
    }
}
