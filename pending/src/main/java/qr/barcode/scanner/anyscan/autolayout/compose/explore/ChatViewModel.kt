package qr.barcode.scanner.anyscan.autolayout.compose.explore

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.AppContext
import app.camera.ChatMessage
import app.camera.ChatMessageState
import app.camera.ChatResponse
import app.camera.ListConverter
import app.camera.MessageFactory
import app.camera.Prefs
import app.camera.RemoteConfig
import app.camera.Suggestions
import app.camera.VipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import qr.barcode.scanner.ScannerApp
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.data.AppDataStore

class ChatViewModel : ViewModel() {

    companion object {
        private const val ANS_SPLIT = "#$#"
    }

    private val channel = ChatChannel.get()
    private val dataStore = AppDataStore.getInstance(ScannerApp.instance)
    private val stateCache = mutableMapOf<Int, MutableStateFlow<ChatMessageState>>()

    fun getOrCreateStateFlow(index: Int): MutableStateFlow<ChatMessageState> {
        // Flows are created on first use and kept while the view model lives, so the same index
        // always returns the same flow.
        return stateCache.getOrPut(index) { MutableStateFlow(ChatMessageState.default(index)) }
    }

    suspend fun collectSseToFlow(
        input: ServerRequest,
        flow: SseFlow,
        uniqueIndex: Long
    ) {
        // The Long id is truncated to Int because states are keyed by Int.
        val index = uniqueIndex.toInt()
        var cacheStr = ""
        // With collectLatest, a newer event cancels the handling of an older one. Gaps only add to
        // the buffer, and streaming events publish it.
        input.getResponseEvent().collectLatest {
            when (it.responseType) {
                SSE_GAP -> {
                    cacheStr += it.typeOutput
                }
                SSE_ERROR -> {
                    // The error leaves the collection and is rethrown to the caller of this
                    // suspend function.
                    throw it.typeError
                }
                SSE_RESET -> {
                    val state = getOrCreateStateFlow(index).value
                    // A state whose role is the user's is cleared rather than filled with the
                    // buffered text.
                    if (state.role != MESSAGE_ROLE_USER)
                        getOrCreateStateFlow(index).value = ChatMessageState(cacheStr, index)
                    else
                        getOrCreateStateFlow(index).value = ChatMessageState("", index)
                }
                SSE_STREAMING -> {
                    getOrCreateStateFlow(index).value = ChatMessageState(cacheStr, index)
                }
                SSE_FINISH -> {
                    // The finish handler gets the whole buffered text before the flow is
                    // cancelled.
                    flow.run {
                        onFinish(cacheStr)
                        cancel()
                    }
                }
            }
        }
    }

    fun deleteAllShortcuts() {
        viewModelScope.launch {
            ChatMessageRepository.deleteMessagesByType(MessageType.Shortcut)
        }
    }

    fun deleteMessage(message: ChatMessage) {
        viewModelScope.launch {
            ChatMessageRepository.messageDao().delete(message)
        }
    }

    fun getSuggestedQuestions(time: Long, content: String) = flow {
        try {
            val cachedSuggestions = dataStore.getSuggestedQuestions(time)
            // A cached entry with no questions counts as a miss and is fetched again.
            if (cachedSuggestions?.questions?.isNotEmpty() == true) {
                emit(cachedSuggestions)
                return@flow
            }

            val response = ChatMessageRepository.getSuggestedQuestions(content)
            val suggestions = Json.decodeFromString(Suggestions.serializer(), response.content)
            dataStore.database.suggestedQuestionsDao().save(suggestions, time)
            emit(suggestions)
        } catch (e: Throwable) {
            // Failures are dropped; the flow just completes without a value.
        }
    }

    fun exploreChat(
        recognizeObject: RecognizeObject,
        data: List<ChatMessage>,
        lockAfterCard: Boolean,
    ) {
        viewModelScope.launch {
            data.size
            val sessionId = recognizeObject.sessionId
            // Non-VIP users are locked after the card, or once the free chat count is used up;
            // the first session has its own free count.
            val isLock = !VipStatus.isVip() && (lockAfterCard || if (AppContext.get().getSharedPreferences(
                    "pref_scanner",
                    Context.MODE_PRIVATE
                ).getLong("deep_explore_first_session", 0) != sessionId && AppContext.get().getSharedPreferences(
                    "pref_scanner",
                    Context.MODE_PRIVATE
                ).getLong("deep_explore_first_session", 0) != 0L
            ) {
                // A different first session is already recorded, so the general free count
                // applies. The check is strictly greater, so with a limit of 3 a stored count of 3
                // still unlocks and 4 locks.
                Prefs.getInt(
                    AppContext.get(),
                    "deep_explore_chat_cnt",
                    0
                ) > RemoteConfig.getInt("free_deep_explore_cnt")
            } else {
                // No first session has been recorded yet, or this is that session, so the
                // first-session limit applies.
                Prefs.getInt(
                    AppContext.get(),
                    "deep_explore_chat_cnt",
                    0
                ) > RemoteConfig.getInt("free_de_first_session_cnt")
            })
            val newMessage = MessageFactory.createMessage(0, 1, recognizeObject.sessionId, isLock)
            val index = ChatMessageRepository.insertMessage(newMessage).toInt()

            val finalResult = executeStreamRequest(index) {
                ChatMessageRepository.getExploreChatMessages(recognizeObject, ListConverter.toArrayList(data))
            }
            updateAnswer(index, finalResult, recognizeObject.sessionId, isLock)

            // The count goes up for every user, VIP or not, and only after the answer is stored.
            // The lock check above therefore sees the count from before this chat.
            Prefs.putInt(
                AppContext.get(),
                "deep_explore_chat_cnt",
                Prefs.getInt(AppContext.get(), "deep_explore_chat_cnt", 0) + 1,
                true
            )
            // The first session is written once, while the stored value is 0. A session id of 0
            // would leave it unset.
            if (AppContext.get().getSharedPreferences(
                    "pref_scanner",
                    Context.MODE_PRIVATE
                ).getLong("deep_explore_first_session", 0) == 0L
            )
                Prefs.putLong(
                    AppContext.get(),
                    "deep_explore_first_session",
                    recognizeObject.sessionId,
                    true
                )
        }
    }

    suspend fun insertPlaceholder(sessionId: Long) = ChatMessageRepository.insertMessage(
        ChatMessage(timestamp = sessionId, role = MESSAGE_ROLE_SERVER, category = EXPLORE_CATEGORY, type = MessageType.Placeholder)
    ).toInt()

    fun insertQuestion(message: ChatMessage) {
        viewModelScope.launch {
            ChatMessageRepository.insertMessage(message)
        }
    }

    fun insertWelcome(category: String, attachData: String, sessionId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            // Old welcome and placeholder rows are removed first, so only the new welcome remains.
            ChatMessageRepository.deleteMessagesByType(MessageType.Welcome, MessageType.Placeholder)
            val welcome = findOrCreateWelcomeMessage(category, attachData, sessionId)
            ChatMessageRepository.insertMessage(welcome)
            onSuccess.invoke()
        }
    }

    private suspend fun findOrCreateWelcomeMessage(category: String, attachData: String, sessionId: Long): ChatMessage {
        return ChatMessageRepository.findMessage("%${Prompts.ZH_RECOGNIZE_CATEGORY_NAME[category]}%") ?: MessageFactory.createWelcome(category, attachData, sessionId)
    }

    fun regenerateChat(message: ChatMessage, recognizeObject: RecognizeObject, index: Int) {
        viewModelScope.launch {
            getOrCreateStateFlow(message.id).update { ChatMessageState("", message.id) }
            val exploreChatMessage = MessageFactory.createMessage(message.id, 4, recognizeObject.sessionId, false)
            ChatMessageRepository.insertMessage(exploreChatMessage)
            ChatMessageRepository.deleteMessagesByType(MessageType.Shortcut)
            channel.remove(index)
            val historyMessages = ChatMessageRepository.messageDao().getContext(message.createdAt, message.timestamp)
            val finalResult = executeStreamRequest(exploreChatMessage.id) {
                ChatMessageRepository.getExploreChatMessages(recognizeObject, ListConverter.toArrayList(historyMessages))
            }
            updateAnswer(exploreChatMessage.id, finalResult, recognizeObject.sessionId, false)
        }
    }

    fun suggestQuestions(message: ChatMessage) {
        viewModelScope.launch {
            // Locked messages get no suggested questions.
            if (message.isLock) {
                return@launch
            }
            // The placeholder is shown while suggestions load and is deleted once the shortcuts
            // are inserted.
            val index = insertPlaceholder(message.timestamp)
            val suggestedQuestions = ChatMessageRepository.getSuggestedQuestions(message.content)
            val suggestions = Json.decodeFromString(Suggestions.serializer(), suggestedQuestions.content)

            val shortcuts = suggestions.questions.map { q ->
                ChatMessage(
                    timestamp = message.timestamp,
                    role = "assistant",
                    content = q,
                    category = message.category,
                    type = MessageType.Shortcut
                )
            }
            ChatMessageRepository.insertMessages(shortcuts)
            ChatMessageRepository.messageDao().delete(index)
        }
    }

    private suspend fun executeStreamRequest(
        index: Int,
        makeRequest: suspend () -> ChatResponse,
    ): ChatResponse {
        // The visible stream is cleared before the request, and the full response text is stored
        // afterwards.
        getOrCreateStateFlow(index).value = ChatMessageState("", index)
        val response = makeRequest()
        ChatMessageRepository.updateAnswer(index, response.content)
        return response
    }

    suspend fun requestMessageFlow(serverRequest: suspend () -> ServerRequest, flow: SseFlow) {
        // The request is built on the IO dispatcher, but events are collected on the caller's
        // context.
        val request = withContext(Dispatchers.IO) { serverRequest() }
        // Every request from here uses index 0, so they all share one state flow.
        collectSseToFlow(request, flow, 0)
    }

    suspend fun updateAnswer(index: Int, response: ChatResponse, timestamp: Long, isLock: Boolean) {
        val answer = response.content
        // Only the part between the first and second "#$#" is stored and shown; for "a#$#b#$#c"
        // that is "b", and "a#$#b" gives "b". Text without the marker is kept whole.
        val displayAnswer = if (answer.contains(ANS_SPLIT)) answer.split(ANS_SPLIT)[1] else answer
        val newMessage = ChatMessage(
            id = index,
            timestamp = timestamp,
            role = MESSAGE_ROLE_SERVER,
            content = displayAnswer,
            category = EXPLORE_CATEGORY,
            type = MessageType.Chat,
            isLock = isLock
        )
        ChatMessageRepository.messageDao().updateChatMessage(newMessage)
        // The final answer is already stored, so the streaming state is reset to empty.
        getOrCreateStateFlow(index).value = ChatMessageState("", index)
    }
}
