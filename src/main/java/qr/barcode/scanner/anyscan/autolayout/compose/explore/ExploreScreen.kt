/*
 * Hosts the deep-explore chat about one recognized object. ExploreActivity reads the object, the
 * optional question and the card from its intent, records the object in ExploreData, tracks
 * keyboard visibility from window insets and composes ExploreScreen. The screen mirrors the
 * session's stored messages into state and starts the welcome once per object. It scrolls on the
 * view model's channel commands and re-checks locking whenever VIP status or the messages change.
 * WelcomeCallback then chooses between asking the typed question and requesting suggested
 * questions.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.camera.ChatMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.receiveAsFlow
import qr.barcode.scanner.anyscan.autolayout.compose.InformationCard
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ExploreData
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.ComponentData
import qr.barcode.scanner.anyscan.autolayout.data.MarkdownData
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.billing.BillingManager

/**
 * The result page's deep explore: a chat about the recognized object the intent carries, asking
 * first the question of [EXTRA_QUESTION] when there is one.
 */
class ExploreActivity : ComponentActivity() {
    /**
     * Scoped to the activity through viewModels, so the same view model survives configuration
     * changes.
     */
    private val viewModel: ChatViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // start always puts this extra; an intent without it throws here.
        val recognizeObject = IntentCompat.getParcelableExtra(intent, EXTRA_RECOGNIZE_OBJECT, RecognizeObject::class.java)!!
        val question = intent.getStringExtra(EXTRA_QUESTION).orEmpty()
        val card = InformationCard.named(intent.getStringExtra(EXTRA_INFORMATION_CARD))
        // The object is recorded before composing, so any reader of ExploreData.current sees this
        // screen's object.
        ExploreData.open(recognizeObject)
        val isKeyboardVisible = mutableStateOf(false)
        // Insets arrive on every layout change, and the state flips when the IME appears or hides;
        // passing the insets on keeps the view's default inset handling.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            isKeyboardVisible.value = insets.isVisible(WindowInsetsCompat.Type.ime())
            ViewCompat.onApplyWindowInsets(view, insets)
        }
        setContent { MaterialTheme { ExploreScreen(viewModel, recognizeObject, question, card, isKeyboardVisible) } }
    }

    companion object {
        const val EXTRA_RECOGNIZE_OBJECT = "extra_recognize_object"
        const val EXTRA_QUESTION = "extra_question"
        const val EXTRA_INFORMATION_CARD = "extra_information_card"

        /**
         * A null card or question is stored as a null extra, which onCreate reads back as no card
         * and an empty question.
         */
        fun start(context: Context, recognizeObject: RecognizeObject, card: InformationCard? = null, question: String? = null) =
            context.startActivity(
                Intent(context, ExploreActivity::class.java).putExtra(EXTRA_RECOGNIZE_OBJECT, recognizeObject)
                    .putExtra(EXTRA_INFORMATION_CARD, card?.name()).putExtra(EXTRA_QUESTION, question)
            )
    }
}

/**
 * The chat's messages, scrolled by the view model's scroll commands, and its input bar. The welcome
 * is inserted once; locked answers unlock once the user is VIP.
 */
@Composable
private fun ExploreScreen(
    viewModel: ChatViewModel,
    recognizeObject: RecognizeObject,
    question: String,
    card: InformationCard?,
    isKeyboardVisible: State<Boolean>,
) {
    val context = LocalContext.current
    // Holds the latest list emitted by the database, so the list, the scroll effect and the unlock
    // effect all read the same snapshot.
    val messages = remember { mutableStateOf(emptyList<ChatMessage>()) }
    val hasShowWelcome = remember { mutableStateOf(false) }
    val hasUnlocked = remember { mutableStateOf(false) }
    val lockAfterCard = remember { Ref.BooleanRef() }
    val listState = rememberLazyListState()
    val vip by BillingManager.getInstance(context).vipFlow.collectAsState()
    // Keyed on the object, so the database collection starts once per object and then follows
    // every change to the session's rows, ordered by id.
    LaunchedEffect(recognizeObject) {
        ChatMessageRepository.messageDao().getAllByRecognizeIdFlow(recognizeObject.timestamp).collect { messages.value = it }
    }
    LaunchedEffect(recognizeObject) {
        // The object's content is wrapped as markdown data, whose summary is that content
        // unchanged.
        val attachData = MarkdownData(recognizeObject.getContent(context))
        welcomeFlowCollect(messages, viewModel, question, recognizeObject, attachData, card, hasShowWelcome)
    }
    // Each command scrolls the list as it is when the command comes.
    LaunchedEffect(messages.value) { viewModel.channel.receiveAsFlow().collect(ScrollCollector(listState, messages.value)) }
    // Runs again whenever VIP status or the message list changes; hasUnlocked is remembered across
    // these runs.
    LaunchedEffect(vip, messages.value) { unlockWithMessages(hasUnlocked, messages) }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f), listState, PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying rows by message id keeps each row's state, such as its streamed-text
            // collection, attached to its message when rows are inserted or removed.
            items(messages.value, key = { it.id }) { message ->
                MessageRow(message, viewModel, recognizeObject) {
                    ExploreLambda(viewModel, recognizeObject, messages.value, lockAfterCard, 0)(message.content, message)
                }
            }
        }
        ExploreLambda(viewModel, recognizeObject, messages, isKeyboardVisible, 1)(currentComposer, 0)
    }
}

@Composable
private fun MessageRow(message: ChatMessage, viewModel: ChatViewModel, recognizeObject: RecognizeObject, onShortcut: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // Order matters: type is checked before role and lock. Welcome, shortcut and placeholder rows
    // therefore show by type, and a locked message from the user still shows its own text.
    when {
        message.type == MessageType.Welcome -> Bubble(stringResource(R.string.explore_welcome, recognizeObject.entity), colors.secondaryContainer)
        message.type == MessageType.Shortcut -> OutlinedButton(onShortcut) { Text(message.content) }
        message.type == MessageType.Placeholder -> Bubble("…", colors.surfaceVariant)
        message.role == MESSAGE_ROLE_USER -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            Bubble(message.content, colors.primaryContainer)
        }
        message.locked -> Bubble(stringResource(R.string.explore_locked), colors.tertiaryContainer)
        else -> {
            // An answer still coming shows the text streamed so far.
            val streamed by viewModel.getOrCreateStateFlow(message.id).collectAsState()
            // Stored content wins; while it is empty the streamed text shows, and while both are
            // empty an ellipsis shows.
            Bubble(message.content.ifEmpty { streamed.content.ifEmpty { "…" } }, colors.surfaceVariant)
        }
    }
}

@Composable
private fun Bubble(text: String, color: Color) = Text(text, Modifier.background(color, RoundedCornerShape(12.dp)).padding(12.dp))

/**
 * Runs once the welcome is stored: [onShown], then asks [question] after [messages] when one was
 * typed, else suggests questions about [attachData] unless the chat already has some.
 */
class WelcomeCallback(
    private val onShown: () -> Unit,
    private val viewModel: ChatViewModel,
    private val question: String,
    private val messages: List<ChatMessage>,
    private val recognizeObject: RecognizeObject,
    private val attachData: ComponentData,
) : () -> Unit {
    override fun invoke() {
        // Marks the welcome as shown before any request starts.
        onShown()
        // The object's timestamp is the session id; the DAO reads a session's messages by this
        // value.
        val sessionId = recognizeObject.timestamp
        // The check is isNotBlank, so a question of only spaces falls through to the suggestions
        // branch.
        if (question.isNotBlank()) {
            // The question inserted by the view model is appended to the current messages to form
            // the chat's history.
            viewModel.exploreChat(recognizeObject, messages + viewModel.insertQuestion(question, sessionId), false)
        } else if (messages.none { it.type == MessageType.Shortcut }) {
            // The request message is built here with the session id and the object's category; its
            // content is the attached data's summary, which for MarkdownData is the content
            // itself.
            viewModel.suggestQuestions(ChatMessage(timestamp = sessionId, role = MESSAGE_ROLE_SERVER, content = attachData.summarize(), category = recognizeObject.category))
        }
    }
}
