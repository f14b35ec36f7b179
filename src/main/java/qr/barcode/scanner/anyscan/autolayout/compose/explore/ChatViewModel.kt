/*
 * A ViewModel that drives a chat screen: it stores chat rows through ChatMessageRepository and
 * keeps one MutableStateFlow per message id in stateCache, so the UI can show an answer's text
 * while it is still arriving. One path (the first exploreChat and regenerateChat) clears that
 * state, waits for the whole ChatAnswer through executeStreamRequest, then rewrites the row in
 * updateAnswer and clears the state again. The other path (exploreChat with a history list)
 * inserts a user question and a placeholder, streams chunks into the placeholder's state flow, and
 * stores the answer through insertAnswer. Both paths share the repository and stateCache, and
 * suggestQuestions then swaps a placeholder for one shortcut row per suggested question.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import all.qrcodescanner.barcode.qrcode.scanner.R
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.AppHolder
import app.camera.ChatAnswer
import app.camera.ChatMessage
import app.camera.ChatMessageState
import app.camera.ListConverter
import app.camera.MessageFactory
import app.camera.Prefs
import app.camera.RemoteConfig
import app.camera.Suggestions
import app.camera.VipStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import qr.barcode.scanner.ScannerApp
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatRequest
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.data.AppDataStore

/**
 * Each coroutine launched here runs in viewModelScope, so it is cancelled when the ViewModel is
 * cleared.
 */
class ChatViewModel : ViewModel() {

    companion object {
        /**
         * updateAnswer shows only the part after the first marker and before any second one:
         * "a#$#b" shows "b", and "a#$#b#$#c" also shows "b".
         */
        private const val ANS_SPLIT = "#$#"
    }

    val channel = ChatChannel.get()
    private val dataStore = AppDataStore.getInstance(ScannerApp.instance)
    /**
     * Keyed by message id and filled lazily; nothing in this class removes an entry, so each flow
     * lives as long as the ViewModel.
     */
    private val stateCache = mutableMapOf<Int, MutableStateFlow<ChatMessageState>>()

    /**
     * Returns the same instance on every call for an index, so UI collectors and the code writing
     * progress share one flow; a new one starts with empty text.
     */
    fun getOrCreateStateFlow(index: Int): MutableStateFlow<ChatMessageState> {
        return stateCache.getOrPut(index) { MutableStateFlow(ChatMessageState("", index)) }
    }

    /**
     * Buffers event text in cacheStr and pushes the buffer to the state flow for the index. An
     * error event ends collection by rethrowing to the caller, and a finish event hands the full
     * buffer to the SseFlow.
     */
    suspend fun collectSseToFlow(
        input: ServerRequest,
        flow: SseFlow,
        uniqueIndex: Long
    ) {
        // Long ids outside Int range wrap around, so the state key can differ from the given
        // value.
        val index = uniqueIndex.toInt()
        var cacheStr = ""
        input.getResponseEvent().collectLatest {
            when (it.responseType) {
                SSE_GAP -> {
                    cacheStr += it.typeOutput
                }
                SSE_ERROR -> {
                    // The throw leaves collectLatest, so no later events are handled and the
                    // caller receives the exception.
                    throw it.typeError
                }
                SSE_RESET -> {
                    val state = getOrCreateStateFlow(index).value
                    // A state whose role is user is emptied rather than filled with the buffered
                    // text.
                    if (state.role != MESSAGE_ROLE_USER)
                        getOrCreateStateFlow(index).value = ChatMessageState(cacheStr, index)
                    else
                        getOrCreateStateFlow(index).value = ChatMessageState("", index)
                }
                SSE_STREAMING -> {
                    getOrCreateStateFlow(index).value = ChatMessageState(cacheStr, index)
                }
                SSE_FINISH -> {
                    // onFinish receives the complete buffered text before the flow is cancelled.
                    flow.run {
                        onFinish(cacheStr)
                        cancel()
                    }
                }
            }
        }
    }

    /**
     * Removes every Shortcut-type row, the suggested-question rows that suggestQuestions creates.
     */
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

    /**
     * Checks the cache first: a stored entry for this time with at least one question is emitted
     * and the flow ends. An entry with an empty list counts as a miss, so it is fetched, decoded
     * and saved again under the same time.
     */
    fun getSuggestedQuestions(time: Long, content: String) = flow {
        try {
            val cachedSuggestions = dataStore.getSuggestedQuestions(time)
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

    /**
     * Works out the lock flag, inserts a new server row, waits for the full answer, and stores it.
     * Only after that does it bump the chat counter and record the first session.
     */
    fun exploreChat(
        recognizeObject: RecognizeObject,
        data: List<ChatMessage>,
        lockAfterCard: Boolean,
    ) {
        viewModelScope.launch {
            data.size
            val sessionId = recognizeObject.timestamp
            // Non-VIP users are locked after the card, or once the free chat count is used up;
            // the first session has its own free count.
            val isLock = !VipStatus.isVip() && (lockAfterCard || if (AppHolder.get().getSharedPreferences(
                    "pref_scanner",
                    Context.MODE_PRIVATE
                ).getLong("deep_explore_first_session", 0) != sessionId && AppHolder.get().getSharedPreferences(
                    "pref_scanner",
                    Context.MODE_PRIVATE
                ).getLong("deep_explore_first_session", 0) != 0L
            ) {
                // Reached when a first session is stored and it is not this one, so the general
                // free count applies. The check is strict: with a limit of 5, a sixth chat (count
                // 5) is still free and a seventh is locked.
                Prefs.getInt(
                    AppHolder.get(),
                    "deep_explore_chat_cnt",
                    0
                ) > RemoteConfig.getInt("free_deep_explore_cnt")
            } else {
                // Reached when no first session is stored yet (0), or when this is that session.
                // For example, a count of 3 against a first-session limit of 3 gives 3 > 3, which
                // is false, so the chat is unlocked; a count of 4 locks it.
                Prefs.getInt(
                    AppHolder.get(),
                    "deep_explore_chat_cnt",
                    0
                ) > RemoteConfig.getInt("free_de_first_session_cnt")
            })
            val newMessage = MessageFactory.createMessage(0, 1, recognizeObject.timestamp, isLock)
            // The id returned by the insert becomes the key for both the database row and its
            // state flow.
            val index = ChatMessageRepository.insertMessage(newMessage).toInt()

            val finalResult = executeStreamRequest(index) {
                ChatMessageRepository.getExploreChatMessages(recognizeObject, ListConverter.toArrayList(data))
            }
            updateAnswer(index, finalResult, recognizeObject.timestamp, isLock)

            // The counter is bumped after the answer, so the lock check of this call used the
            // count from before this chat.
            Prefs.putInt(
                AppHolder.get(),
                "deep_explore_chat_cnt",
                Prefs.getInt(AppHolder.get(), "deep_explore_chat_cnt", 0) + 1,
                true
            )
            // Only the first session ever seen is recorded; later sessions are compared against it
            // in the lock check.
            if (AppHolder.get().getSharedPreferences(
                    "pref_scanner",
                    Context.MODE_PRIVATE
                ).getLong("deep_explore_first_session", 0) == 0L
            )
                Prefs.putLong(
                    AppHolder.get(),
                    "deep_explore_first_session",
                    recognizeObject.timestamp,
                    true
                )
        }
    }

    /**
     * Inserts an empty server-role row of explore category and returns its row id as an Int. That
     * id keys a state flow and is later deleted or overwritten.
     */
    suspend fun insertPlaceholder(sessionId: Long) = ChatMessageRepository.insertMessage(
        ChatMessage(timestamp = sessionId, role = MESSAGE_ROLE_SERVER, category = EXPLORE_CATEGORY, type = MessageType.Placeholder)
    ).toInt()

    fun insertQuestion(message: ChatMessage) {
        viewModelScope.launch {
            ChatMessageRepository.insertMessage(message)
        }
    }

    /**
     * Deletes old welcome and placeholder rows before inserting. onSuccess runs in the launched
     * coroutine only after the insert has finished.
     */
    fun insertWelcome(category: String, attachData: String, sessionId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            ChatMessageRepository.deleteMessagesByType(MessageType.Welcome, MessageType.Placeholder)
            val welcome = findOrCreateWelcomeMessage(category, attachData, sessionId)
            ChatMessageRepository.insertMessage(welcome)
            onSuccess.invoke()
        }
    }

    private suspend fun findOrCreateWelcomeMessage(category: String, attachData: String, sessionId: Long): ChatMessage {
        // A category missing from the map puts null into the template, which gives the pattern
        // "%null%".
        return ChatMessageRepository.findMessage("%${Prompts.ZH_RECOGNIZE_CATEGORY_NAME[category]}%") ?: MessageFactory.createWelcome(category, attachData, sessionId)
    }

    /**
     * Clears the old message's state, inserts a new message built from the old id, and drops
     * shortcuts and the channel entry. It then reloads the history bounded by the old message's
     * createdAt and timestamp, and runs the request again with the answer always unlocked.
     */
    fun regenerateChat(message: ChatMessage, recognizeObject: RecognizeObject, index: Int) {
        viewModelScope.launch {
            getOrCreateStateFlow(message.id).update { ChatMessageState("", message.id) }
            val exploreChatMessage = MessageFactory.createMessage(message.id, 4, recognizeObject.timestamp, false)
            ChatMessageRepository.insertMessage(exploreChatMessage)
            ChatMessageRepository.deleteMessagesByType(MessageType.Shortcut)
            channel.remove(index)
            val historyMessages = ChatMessageRepository.messageDao().getContext(message.createdAt, message.timestamp)
            val finalResult = executeStreamRequest(exploreChatMessage.id) {
                ChatMessageRepository.getExploreChatMessages(recognizeObject, ListConverter.toArrayList(historyMessages))
            }
            updateAnswer(exploreChatMessage.id, finalResult, recognizeObject.timestamp, false)
        }
    }

    fun suggestQuestions(message: ChatMessage) {
        viewModelScope.launch {
            // A locked answer gets no placeholder and no suggestions.
            if (message.locked) {
                return@launch
            }
            val index = insertPlaceholder(message.timestamp)
            val suggestedQuestions = ChatMessageRepository.getSuggestedQuestions(message.content)
            // An answer that is not the suggestions' JSON gives none, so the placeholder still goes.
            val suggestions = runCatching { Json.decodeFromString(Suggestions.serializer(), suggestedQuestions.content) }
                .getOrDefault(Suggestions())

            // Each question becomes its own Shortcut row in the same session and category; an
            // empty list inserts nothing, and the placeholder is still deleted.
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

    /**
     * Clears the state flow, waits for the complete answer, and writes its raw content, markers
     * included, to the row before returning it for updateAnswer.
     */
    private suspend fun executeStreamRequest(
        index: Int,
        makeRequest: suspend () -> ChatAnswer,
    ): ChatAnswer {
        getOrCreateStateFlow(index).value = ChatMessageState("", index)
        val response = makeRequest()
        ChatMessageRepository.updateAnswer(index, response.content)
        return response
    }

    /**
     * Builds the request on the IO dispatcher and then collects it on the caller's context;
     * progress always goes to the state flow for index 0.
     */
    suspend fun requestMessageFlow(serverRequest: suspend () -> ServerRequest, flow: SseFlow) {
        val request = withContext(Dispatchers.IO) { serverRequest() }
        collectSseToFlow(request, flow, 0)
    }

    /**
     * Replaces the row with a Chat-type server message holding only the display text and the lock
     * flag, then clears the state flow so the UI reads the stored row.
     */
    suspend fun updateAnswer(index: Int, response: ChatAnswer, timestamp: Long, isLock: Boolean) {
        val answer = response.content
        val displayAnswer = if (answer.contains(ANS_SPLIT)) answer.split(ANS_SPLIT)[1] else answer
        val newMessage = ChatMessage(
            id = index,
            timestamp = timestamp,
            role = MESSAGE_ROLE_SERVER,
            content = displayAnswer,
            category = EXPLORE_CATEGORY,
            type = MessageType.Chat,
            locked = isLock
        )
        ChatMessageRepository.messageDao().updateChatMessage(newMessage)
        getOrCreateStateFlow(index).value = ChatMessageState("", index)
    }

    /**
     * When suggestions are switched off, emits the two default questions once. Otherwise it
     * streams a prompt chosen by whether content is empty, and emits each chunk split into lines.
     * A failed or slow request falls back to an empty answer, which emits the list [""].
     */
    fun getSuggestedQuestions(content: String, recognizeId: Long): Flow<List<String>> {
        return flow {
            if (!dataStore.isChatSuggestQuestions) {
                emit(
                    arrayListOf(
                        AppHolder.get().getString(R.string.chat_default_question_what),
                        AppHolder.get().getString(R.string.chat_default_question_cn)
                    )
                )
            } else {
                findOrCreateSessionWelcome(
                    AppHolder.get().getString(R.string.chat_default_question_what),
                    content,
                    recognizeId
                )
                val inputPrompt = if (content.isNotEmpty()) {
                    AppHolder.get().getString(R.string.chat_init_question_what)
                } else {
                    AppHolder.get().getString(R.string.chat_what_can_i)
                }

                requestMessageFlow(
                    {
                        ChatRequest(
                            getChatSuggestMessages(inputPrompt)
                        ).get()
                    },
                    ""
                ).collect { responseChunk ->
                    emit(responseChunk.content.split("\n"))
                }
            }
        }
    }

    /**
     * Gets the answer flow (with the fallback message on failure) and collects it into the state
     * flow for id, pausing 20 ms after each chunk.
     */
    private suspend fun executeFlowRequest(
        id: Int,
        provider: suspend () -> Flow<ChatAnswer>,
    ): ChatAnswer {
        val flow = requestMessageFlow(provider, AppHolder.get().getString(R.string.network_no_connection))
        return collectSseToFlow(flow, getOrCreateStateFlow(id), 20L)
    }

    // Reuses the latest stored welcome message with the same category and attach data, if any.
    private suspend fun findOrCreateSessionWelcome(
        category: String,
        attachData: String,
        recognizeId: Long,
    ): ChatMessage {
        // With no attach data, a new welcome message is returned without a lookup and without
        // saving.
        if (attachData.isEmpty()) {
            return ChatMessage(0, recognizeId, null, category, attachData, null, MessageType.Welcome, false)
        }

        // first() takes the list as it stands now instead of following later changes.
        val allByRecognizeId = ChatMessageRepository.messageDao()
            .getAllByRecognizeIdFlow(recognizeId)
            .first()

        // A matching stored message is reused with its timestamp set to the current time.
        return allByRecognizeId.findLast { chatMessageEntity ->
            chatMessageEntity.category == category && chatMessageEntity.attachData == attachData
        }?.copy(timestamp = System.currentTimeMillis())
            ?: ChatMessage(0, recognizeId, null, category, attachData, null, MessageType.Welcome, false)
    }

    /**
     * Inserts the user question and a placeholder, streams the answer into the placeholder's state
     * flow, then stores the answer under the placeholder id.
     */
    fun exploreChat(recognizeObject: RecognizeObject, history: ArrayList<String>?, followUp: Boolean) {
        viewModelScope.launch {
            val recognizeId = recognizeObject.timestamp
            insertQuestion(AppHolder.get().getString(R.string.chat_default_question_what), recognizeId)
            val placeholderId = insertPlaceholder(recognizeId)

            val answer = executeFlowRequest(placeholderId) {
                ChatMessageBuilder(broadcastRequest = true)
                    .createRecognitionPayload(
                        recognizeObject.getContent(AppHolder.get()),
                        AppHolder.get().getString(R.string.chat_desc_menu_explain),
                        history
                    ).get()
            }
            insertAnswer(placeholderId, answer, recognizeId, followUp)
        }
    }

    /**
     * A blank answer stores nothing and triggers no suggestions. Otherwise the stored message is
     * passed to suggestQuestions, which runs in its own coroutine.
     */
    suspend fun insertAnswer(id: Int, answer: ChatAnswer, recognizeId: Long, followUp: Boolean) {
        if (!answer.content.isBlank()) {
            val message = ChatMessage(id, recognizeId, "assistant", answer.content, null, answer.attach, null, followUp)
            ChatMessageRepository.insertMessage(message)
            suggestQuestions(message)
        }
    }

    /**
     * Returns at once with id 0; the insert runs in a separate coroutine, so the returned object
     * never carries the database id.
     */
    fun insertQuestion(content: String, recognizeId: Long): ChatMessage {
        val chatMessage = ChatMessage(0, recognizeId, "user", content, null, null, null, false)
        viewModelScope.launch {
            ChatMessageRepository.insertMessage(chatMessage)
        }
        return chatMessage
    }

    // Accumulates the streamed answer, mirroring progress into the given state flow.
    private suspend fun collectSseToFlow(
        flow: Flow<ChatAnswer>?, mutableStateFlow: MutableStateFlow<ChatMessageState>, delayMillis: Long
    ): ChatAnswer {
        var content = ""
        var attach = ""

        flow?.collect { chunk ->
            content += chunk.content
            if (chunk.attach.isNotEmpty()) {
                attach = chunk.attach
            }

            // Keeps the id already in the state so the UI row stays matched.
            mutableStateFlow.value = ChatMessageState(content, mutableStateFlow.value.id)

            delay(delayMillis)
        }

        return ChatAnswer(content, attach)
    }

    // On failure or timeout, falls back to a single answer carrying the given message.
    private suspend fun requestMessageFlow(
        provider: suspend () -> Flow<ChatAnswer>,
        defaultMessage: String
    ): Flow<ChatAnswer> {
        return try {
            // The 10-second limit covers only getting the flow from provider; collecting the
            // returned flow afterwards has no time limit.
            withTimeout(10000L) {
                provider()
            }
        } catch (e: Throwable) {
            flowOf(ChatAnswer(defaultMessage, ""))
        }
    }
}
