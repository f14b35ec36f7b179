package qr.barcode.scanner.anyscan.autolayout.compose.explore

import all.qrcodescanner.barcode.qrcode.scanner.R
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.AppContext
import app.camera.ChatAnswer
import app.camera.ChatMessage
import app.camera.DataStoreProvider
import app.camera.MessageFactory
import app.camera.StreamEntry
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageRepository
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.data.AppDataStore

class ChatViewModel : ViewModel() {
    /**
     * With a capacity of 1, send suspends while one message is still unread. Each message reaches
     * a single collector of channelFlow.
     */
    private val channel = Channel<ChatMessage>(1)
    private val dataStore: AppDataStore = DataStoreProvider.get()
    val channelFlow: Flow<ChatMessage> = channel.receiveAsFlow()

    // One streaming state per message id, created on first use.
    private val stateCache = mutableMapOf<Int, MutableStateFlow<StreamEntry>>()

    fun getSuggestedQuestions(content: String, recognizeId: Long): Flow<List<String>> {
        return flow {
            // With suggestions off, two fixed questions are emitted and no request is made.
            if (!dataStore.isChatSuggestQuestions) {
                emit(
                    arrayListOf(
                        AppContext.get().getString(R.string.chat_default_question_what),
                        AppContext.get().getString(R.string.chat_default_question_cn)
                    )
                )
            } else {
                findOrCreateWelcomeMessage(
                    AppContext.get().getString(R.string.chat_default_question_what),
                    content,
                    recognizeId
                )
                val inputPrompt = if (content.isNotEmpty()) {
                    AppContext.get().getString(R.string.chat_init_question_what)
                } else {
                    AppContext.get().getString(R.string.chat_what_can_i)
                }

                requestMessageFlow(
                    {
                        qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatRequest(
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

    private suspend fun executeStreamRequest(
        id: Int,
        provider: suspend () -> Flow<ChatAnswer>,
    ): ChatAnswer {
        val flow = requestMessageFlow(provider, AppContext.get().getString(R.string.network_no_connection))
        return collectSseToFlow(flow, getOrCreateStateFlow(id), 20L)
    }

    // Reuses the latest stored welcome message with the same category and attach data, if any.
    private suspend fun findOrCreateWelcomeMessage(
        category: String,
        attachData: String,
        recognizeId: Long,
    ): ChatMessage {
        val messageType = MessageType.Welcome
        // Without attach data, no stored message is looked up, and a new message with id 0 is
        // returned.
        if (attachData.isEmpty()) {
            return ChatMessage(0, recognizeId, null, category, attachData, null, messageType, false)
        }

        val allByRecognizeId = ChatMessageRepository.chatMessageDao()
            .getAllByRecognizeIdFlow(recognizeId)
            .first()

        // The last match in the list is returned with a fresh timestamp. The copy is not saved
        // here.
        return allByRecognizeId.findLast { chatMessageEntity ->
            chatMessageEntity.category == category && chatMessageEntity.attachData == attachData
        }?.copy(timestamp = System.currentTimeMillis())
            ?: ChatMessage(0, recognizeId, null, category, attachData, null, messageType, false)
    }

    fun exploreChat(recognizeObject: RecognizeObject, history: ArrayList<String>?, followUp: Boolean) {
        viewModelScope.launch {
            val recognizeId = recognizeObject.countId.toLong()
            // The question is inserted in its own coroutine, and this call does not wait for it.
            insertQuestion(AppContext.get().getString(R.string.chat_default_question_what), recognizeId)
            // The placeholder's id keys the stream state and is reused for the stored answer.
            val placeholderId = insertPlaceholder(recognizeId)

            val answer = executeStreamRequest(placeholderId) {
                ChatMessageBuilder(broadcastRequest = true)
                    .createRecognitionPayload(
                        recognizeObject.getContent(AppContext.get()),
                        AppContext.get().getString(R.string.chat_desc_menu_explain),
                        history
                    ).get()
            }
            updateAnswer(placeholderId, answer, recognizeId, followUp)
        }
    }

    suspend fun updateAnswer(id: Int, answer: ChatAnswer, recognizeId: Long, followUp: Boolean) {
        // Blank answers are neither stored nor sent. A network failure still stores its non-blank
        // fallback text.
        if (!answer.content.isBlank()) {
            val message = ChatMessage(id, recognizeId, "assistant", answer.content, null, answer.attach, null, followUp)
            ChatMessageRepository.insert(message)
            suggestQuestions(message)
        }
    }

    fun suggestQuestions(data: ChatMessage) {
        // Sending in its own coroutine keeps the caller from waiting on a full channel.
        viewModelScope.launch {
            channel.send(data)
        }
    }

    suspend fun insertPlaceholder(recognizeId: Long): Int {
        return ChatMessageRepository.insert(
            MessageFactory.createMessage(0, 5, recognizeId, false)
        ).toInt()
    }

    fun insertQuestion(content: String, recognizeId: Long): ChatMessage {
        val chatMessage = ChatMessage(0, recognizeId, "user", content, null, null, null, false)
        viewModelScope.launch {
            ChatMessageRepository.insert(chatMessage)
        }
        return chatMessage
    }

    // Accumulates the streamed answer, mirroring progress into the given state flow.
    private suspend fun collectSseToFlow(
        flow: Flow<ChatAnswer>?, mutableStateFlow: MutableStateFlow<StreamEntry>, delayMillis: Long
    ): ChatAnswer {
        var content = ""
        var attach = ""

        flow?.collect { chunk ->
            content += chunk.content
            // Only a non-empty attach replaces the previous one, so the last non-empty attach
            // wins.
            if (chunk.attach.isNotEmpty()) {
                attach = chunk.attach
            }

            // Content is cumulative, so each state holds the whole text so far. The id is kept
            // from the existing entry.
            mutableStateFlow.value = StreamEntry(content, mutableStateFlow.value.id)

            // Each chunk waits 20 ms here, so a 50-chunk answer takes at least one second to
            // collect.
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
            // The 10 second limit covers only obtaining the flow from the provider, not collecting
            // it. Catching Throwable also catches the timeout, so a slow start yields the fallback
            // answer.
            withTimeout(10000L) {
                provider()
            }
        } catch (e: Throwable) {
            flowOf(ChatAnswer(defaultMessage, ""))
        }
    }

    private fun getOrCreateStateFlow(id: Int): MutableStateFlow<StreamEntry> {
        return stateCache.getOrPut(id) { MutableStateFlow(StreamEntry("", id)) }
    }
}
