/*
 * Robolectric tests for ChatViewModel, the deep-explore chat about a recognized object. Each test
 * gets a fresh in-memory Room database, calls the view model, and reads back the messages stored
 * under recognize id 7. A shared local AI service, started once per class, answers with the
 * question followed by the object's text, so the expected answers can be written out. The tests
 * cover streaming, locking past the free chats, suggested questions, message replacement and the
 * no-connection path.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import app.camera.ChatMessage
import app.camera.Prefs
import app.camera.VipStatus
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pixie.ai.service.LocalAiService
import qr.barcode.scanner.AppStart
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatRequest
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.data.AppDataStore
import qr.barcode.scanner.data.AppDatabase
import java.net.ConnectException
import qr.barcode.scanner.await

@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Timestamp 7 is the recognize id that every stored message and helper below uses.
     */
    private val rose = RecognizeObject("plant", "Rose", null, null, null, "A shrub", emptyList<Any>(), emptyList<Any>(), 7L, "")
    /**
     * The object's text as sent to the service: entity and description, one per line.
     */
    private val roseContent = "Rose\nA shrub"
    private lateinit var viewModel: ChatViewModel

    @Before
    fun setUp() {
        AppDataStore.instance = AppDataStore(Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build())
        viewModel = ChatViewModel()
    }

    @After
    fun tearDown() {
        // Cancels the view model's coroutines before the database below is closed under them.
        viewModel.viewModelScope.cancel()
        VipStatus.setVip(false)
        // Restores the suggestion flag that one test turns off.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("chat_suggest_questions" to true))
        AppDataStore.instance?.database?.close()
        AppDataStore.instance = null
    }

    private fun messages() = runBlocking { ChatMessageRepository.messageDao().getAllByRecognizeIdFlow(7L).first() }

    private fun insert(vararg messages: ChatMessage) = runBlocking { ChatMessageRepository.insertMessages(messages.toList()) }


    /**
     * The stored number of chats so far; a chat bumps it once its answer has finished.
     */
    private fun chatCount() = Prefs.getInt(app, "deep_explore_chat_cnt", 0)

    @Test
    fun exploreChatStoresTheQuestionAndTheStreamedAnswer() {
        viewModel.exploreChat(rose, null, false)
        // A placeholder message is stored first; its id then carries the streamed answer.
        await { messages().any { it.type == MessageType.Placeholder } }
        val answerId = messages().first { it.type == MessageType.Placeholder }.id
        val answer = "Explain this in detail.\n$roseContent"
        val shown = mutableSetOf<String>()
        // Gathers every state the stream passes through, so the check below can find a strict
        // prefix of the final answer shown along the way.
        await {
            shown += viewModel.getOrCreateStateFlow(answerId).value.content
            messages().any { it.id == answerId && it.content == answer }
        }
        assertTrue(shown.any { it.isNotEmpty() && it != answer && answer.startsWith(it) })
        // With null history, the default question "What is this?" is stored as the user's message.
        assertTrue(messages().any { it.role == MESSAGE_ROLE_USER && it.content == "What is this?" })

        // the service restates the question, so the markers in it come back in the answer
        val question = ChatMessage(timestamp = 7L, role = MESSAGE_ROLE_USER, content = "Hi#$#Is it safe?#$#")
        viewModel.insertQuestion(question)
        viewModel.exploreChat(rose, listOf(question), false)
        await { chatCount() == 1 }
        // The stored answer is "Is it safe?", unlocked.
        assertTrue(messages().any { it.role == MESSAGE_ROLE_SERVER && it.content == "Is it safe?" && !it.locked })
        // The first chat records recognize id 7 as the first session.
        assertEquals(7L, app.getSharedPreferences("pref_scanner", 0).getLong("deep_explore_first_session", 0))
    }

    @Test
    fun answersAreLockedOnceTheFreeChatsAreUsed() {
        // Sets the stored count, the first session and VIP, runs one chat, and returns whether its
        // answer was stored locked.
        fun locked(count: Int, firstSession: Long, vip: Boolean = false, lockAfterCard: Boolean = false): Boolean {
            Prefs.putInt(app, "deep_explore_chat_cnt", count, true)
            Prefs.putLong(app, "deep_explore_first_session", firstSession, true)
            VipStatus.setVip(vip)
            viewModel.exploreChat(rose, emptyList(), lockAfterCard)
            await { chatCount() == count + 1 }
            return messages().last { it.type == MessageType.Chat }.also { assertEquals(roseContent, it.content) }.locked
        }
        // Remote Config's defaults: 3 free chats in the first session, 1 after it
        assertFalse(locked(3, 0))
        // In session 7 a prior count of 3 still answers openly and 4 locks; in another session
        // (5), 1 passes and 2 locks; lockAfterCard locks even the first chat unless the user is
        // VIP.
        assertTrue(locked(4, 7))
        assertFalse(locked(1, 5))
        assertTrue(locked(2, 5))
        assertTrue(locked(0, 0, lockAfterCard = true))
        assertFalse(locked(9, 5, vip = true, lockAfterCard = true))
    }

    @Test
    fun suggestedQuestionsAreCachedFetchedOrDefaultAndBecomeShortcuts() {
        // The first call fetches for id 7; a second call with other content returns the same
        // cached result.
        val fetched = runBlocking { viewModel.getSuggestedQuestions(7L, roseContent).first() }
        assertEquals(listOf("Tell me more about Rose", "Tell me more about A shrub"), fetched.questions)
        assertEquals(fetched, runBlocking { viewModel.getSuggestedQuestions(7L, "Tulip").first() })

        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("chat_suggest_questions" to false))
        // With suggestions off, this overload returns the default questions.
        val defaults = runBlocking { viewModel.getSuggestedQuestions(roseContent, 7L).first() }
        assertEquals(listOf("What is this?", "What are its common names?"), defaults)

        val answer = ChatMessage(timestamp = 7L, role = MESSAGE_ROLE_SERVER, content = roseContent)
        // A locked answer yields no shortcuts and leaves the table empty.
        viewModel.suggestQuestions(answer.copy(locked = true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<ChatMessage>(), messages())
        viewModel.suggestQuestions(answer)
        await { messages().count { it.type == MessageType.Shortcut } == 2 }
        await { messages().none { it.type == MessageType.Placeholder } }
    }

    @Test
    fun regenerateDeleteAndWelcomeReplaceMessages() {
        val shortcut = ChatMessage(timestamp = 7L, content = "Tell me more", type = MessageType.Shortcut)
        insert(
            ChatMessage(timestamp = 7L, role = MESSAGE_ROLE_USER, content = "Is it safe?", createdAt = 1),
            ChatMessage(timestamp = 7L, role = MESSAGE_ROLE_SERVER, content = "old", createdAt = 2), shortcut
        )
        val old = messages().first { it.content == "old" }
        // Regenerating keeps the old answer's id, replaces its text, clears shortcuts, and sends
        // the index 1 on the channel.
        viewModel.regenerateChat(old, rose, 1)
        await { messages().any { it.id == old.id && it.content == "Is it safe?\n$roseContent" } }
        assertTrue(messages().none { it.type == MessageType.Shortcut })
        assertEquals(1, viewModel.channel.tryReceive().getOrNull())

        viewModel.deleteMessage(messages().first { it.role == MESSAGE_ROLE_USER })
        insert(shortcut, shortcut.copy(content = "Tell me less"))
        // After the user message and every shortcut are gone, only the regenerated answer remains.
        viewModel.deleteAllShortcuts()
        await { messages().map { it.id } == listOf(old.id) }

        insert(ChatMessage(timestamp = 7L, type = MessageType.Welcome), ChatMessage(timestamp = 7L, type = MessageType.Placeholder))
        var welcomed = 0
        // Each insertWelcome replaces the existing welcome and placeholder and calls back once, so
        // a single welcome is left after the Chat answer.
        viewModel.insertWelcome("plant", "Rose", 7L) { welcomed++ }
        await { welcomed == 1 }
        viewModel.insertWelcome("plant", "Rose", 7L) { welcomed++ }
        await { welcomed == 2 }
        assertEquals(listOf(MessageType.Chat, MessageType.Welcome), messages().map { it.type })
    }

    @Test
    fun aStreamedRequestShowsItsTextAndHandsOnTheWhole() {
        var finished = ""
        // The finish callback gets the whole text, and the state flow for id 0 holds the same
        // content.
        runBlocking { viewModel.requestMessageFlow({ ChatRequest(listOf("Is it safe?"), roseContent) }, SseFlow({ finished = it })) }
        assertEquals("Is it safe?\n$roseContent", finished)
        assertEquals(finished, viewModel.getOrCreateStateFlow(0).value.content)
    }

    @Test
    fun withoutTheServiceTheChatAnswersNoConnection() {
        // Starts and stops a service only to get its address, so nothing listens there and
        // requests fail to connect.
        System.setProperty("ai.service.url", LocalAiService.start().run { baseUrl.also { stop() } })
        try {
            viewModel.exploreChat(rose, emptyList(), false)
            viewModel.exploreChat(rose, null, false)
            val noConnection = "No network connection. Please try again."
            // Both chats store the no-connection text in place of their placeholders; a direct
            // request throws ConnectException.
            await { messages().count { it.content == noConnection } == 2 && messages().none { it.type == MessageType.Placeholder } }
            assertThrows(ConnectException::class.java) {
                runBlocking { viewModel.requestMessageFlow({ ChatRequest(listOf("Is it safe?")) }, SseFlow({})) }
            }
        } finally {
            // Puts back the shared service's address for the other tests.
            System.setProperty("ai.service.url", AppStart.service.baseUrl)
        }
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
