/*
 * Streams chat answers from the AI service as server-sent events. ServerRequest opens the event
 * source and turns its callbacks into ResponseEvents on a channel. Callers receive them either raw
 * as a Flow or, through get, as text chunks once the stream has opened. ChatMessageBuilder and
 * ChatRequest shape the request body, and ChatChannel carries the explore screen's scroll
 * commands.
 */
package qr.barcode.scanner.anyscan.autolayout.compose.explore

import app.camera.ChatAnswer
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.json.JSONObject
import pixie.ai.network.api.AiApi
import qr.barcode.scanner.anyscan.AnyScanConfig
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatRequest
import java.io.IOException

/**
 * These are the role values a ChatMessage carries; MessageRow right-aligns messages whose role is
 * the user's.
 */
const val MESSAGE_ROLE_USER = "user"
const val MESSAGE_ROLE_SERVER = "assistant"
const val EXPLORE_CATEGORY = "explore"

// The kinds of a streamed answer's events: a chunk of text, the text so far to show, the stream's
// (re)start, its end, and its failure.
const val SSE_GAP = 0
const val SSE_STREAMING = 1
const val SSE_RESET = 2
const val SSE_FINISH = 3
const val SSE_ERROR = 4

/**
 * typeOutput is filled only for SSE_GAP events, and typeError only matters for SSE_ERROR; the
 * other kinds carry just their type.
 */
class ResponseEvent(val responseType: Int, val typeOutput: String = "", val typeError: Throwable = IOException("AI chat failed"))

/** What the caller of a streamed request does with the whole answer, and how it stops waiting. */
class SseFlow(val onFinish: (String) -> Unit, val cancel: () -> Unit = {})

/** A request to the AI service's chat, answered as server-sent events. */
open class ServerRequest(private val body: JSONObject) {
    // Each callback uses trySend because listener callbacks are not coroutines; trySend never
    // suspends, and it fails instead of waiting when the channel is full or closed.
    private fun open(events: SendChannel<ResponseEvent>): EventSource =
        AiApi(AnyScanConfig.baseUrl).chat(body, object : EventSourceListener() {
            override fun onOpen(eventSource: EventSource, response: Response) {
                events.trySend(ResponseEvent(SSE_RESET))
            }

            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                events.trySend(ResponseEvent(SSE_GAP, data))
                events.trySend(ResponseEvent(SSE_STREAMING))
            }

            override fun onClosed(eventSource: EventSource) {
                events.trySend(ResponseEvent(SSE_FINISH))
                events.close()
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // With no exception the HTTP code becomes the error, e.g. a 500 response gives
                // IOException("HTTP 500").
                events.trySend(ResponseEvent(SSE_ERROR, typeError = t ?: IOException("HTTP ${response?.code}")))
                events.close()
            }
        })

    /** The answer's events as they come: RESET once it starts, GAP and STREAMING for each chunk, then FINISH or ERROR. */
    fun getResponseEvent(): Flow<ResponseEvent> = callbackFlow {
        val source = open(channel)
        // callbackFlow needs awaitClose to keep the producer alive; once the listener closes the
        // channel or the collector is cancelled, the event source is cancelled too.
        awaitClose { source.cancel() }
    }

    /** Waits until the service starts answering, or throws when it fails to; then the answer's chunks. */
    suspend fun get(): Flow<ChatAnswer> {
        // The channel is UNLIMITED so no event is dropped between this call and the moment the
        // caller starts collecting.
        val events = Channel<ResponseEvent>(Channel.UNLIMITED)
        val source = open(events)
        try {
            // Normally the first event is RESET from onOpen; an ERROR here fails the call itself
            // rather than the returned flow.
            val first = events.receive()
            if (first.responseType == SSE_ERROR) throw first.typeError
        } catch (e: Throwable) {
            // Any failure before returning, including cancellation of this wait, cancels the HTTP
            // stream so it does not run on without a reader.
            source.cancel()
            throw e
        }
        // consumeAsFlow allows only one collection. Example: the events GAP("Hi"), STREAMING,
        // GAP(" there"), STREAMING, FINISH emit ChatAnswer("Hi") and ChatAnswer(" there"), then
        // the flow completes.
        return events.consumeAsFlow()
            .takeWhile { it.responseType != SSE_FINISH }
            .onEach { if (it.responseType == SSE_ERROR) throw it.typeError }
            .filter { it.responseType == SSE_GAP }
            .map { ChatAnswer(it.typeOutput) }
    }
}

/** The chat requests about a recognized object; [broadcastRequest] has its answer streamed in chunks. */
class ChatMessageBuilder(private val broadcastRequest: Boolean) {
    /**
     * The messages are the history followed by the prompt, but only when the prompt is non-empty:
     * history ["a"] with prompt "" gives ["a"], and with prompt "q" gives ["a", "q"]; a null
     * history counts as empty.
     */
    fun createRecognitionPayload(content: String, prompt: String, history: List<String>?) =
        ChatRequest(history.orEmpty() + listOf(prompt).filter { it.isNotEmpty() }, content, broadcastRequest)
}

/** The messages that ask the chat which questions to ask. */
fun getChatSuggestMessages(prompt: String) = listOf(prompt)

/** The explore screen's scroll commands: an item's index, or -1 (welcome), -2 (shortcut), -3 (keyboard). */
class ChatChannel private constructor(channel: Channel<Int>) : Channel<Int> by channel {
    /** The items below [index] were removed: scroll back to it. */
    fun remove(index: Int) {
        trySend(index)
    }

    companion object {
        /** A channel for one screen; a command it can't take while one waits is dropped. */
        fun get() = ChatChannel(Channel(1))
    }
}

object Prompts {
    /** Each recognition category's name as the AI service's prompts write it. */
    val ZH_RECOGNIZE_CATEGORY_NAME = mapOf(
        "plant" to "植物", "animal" to "动物", "food" to "食物", "stone" to "石头",
        "document" to "文档", "homework" to "作业", "translation" to "翻译", "qrcode" to "二维码",
    )
}
