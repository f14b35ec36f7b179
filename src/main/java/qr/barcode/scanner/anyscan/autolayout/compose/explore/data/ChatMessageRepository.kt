package qr.barcode.scanner.anyscan.autolayout.compose.explore.data

import all.qrcodescanner.barcode.qrcode.scanner.R
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.camera.AppHolder
import app.camera.ChatAnswer
import app.camera.ChatMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import org.json.JSONArray
import org.json.JSONObject
import pixie.ai.network.api.AiApi
import qr.barcode.scanner.anyscan.AnyScanConfig
import qr.barcode.scanner.anyscan.autolayout.compose.explore.ChatMessageBuilder
import qr.barcode.scanner.anyscan.autolayout.compose.explore.ServerRequest
import qr.barcode.scanner.anyscan.autolayout.data.RecognizeObject
import qr.barcode.scanner.data.AppDataStore

enum class MessageType { Welcome, Chat, Shortcut, Placeholder }

/** The chat's [messages], oldest first with the question last, about the recognized object's [content]. */
class ChatRequest(messages: List<String>, content: String = "", stream: Boolean = true) : ServerRequest(
    JSONObject().put("messages", JSONArray(messages)).put("content", content).put("stream", stream)
)

@Dao
interface ChatMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(message: ChatMessage): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(messages: List<ChatMessage>)

    @Update
    suspend fun updateChatMessage(vararg messages: ChatMessage)

    @Query("UPDATE chat_message SET content = :content WHERE id = :id")
    suspend fun updateAnswer(id: Int, content: String)

    @Delete
    suspend fun delete(message: ChatMessage)

    @Query("DELETE FROM chat_message WHERE id = :id")
    suspend fun delete(id: Int)

    @Query("DELETE FROM chat_message WHERE type IN (:types)")
    suspend fun deleteByType(types: List<String>)

    @Query("SELECT * FROM chat_message WHERE content LIKE :pattern ORDER BY id DESC LIMIT 1")
    suspend fun findMessage(pattern: String): ChatMessage?

    /** The session's messages written before [createdAt]. */
    @Query("SELECT * FROM chat_message WHERE timestamp = :timestamp AND createdAt < :createdAt ORDER BY createdAt, id")
    suspend fun getContext(createdAt: Long, timestamp: Long): List<ChatMessage>

    @Query("SELECT * FROM chat_message WHERE timestamp = :recognizeId ORDER BY id")
    fun getAllByRecognizeIdFlow(recognizeId: Long): Flow<List<ChatMessage>>
}

/** The explore chat's messages, kept in the app's database, and its requests to the AI service. */
object ChatMessageRepository {
    fun messageDao() = AppDataStore.getInstance(AppHolder.get()).database.chatMessageDao()

    suspend fun insertMessage(message: ChatMessage) = messageDao().insert(message)

    suspend fun insertMessages(messages: List<ChatMessage>) = messageDao().insertAll(messages)

    suspend fun updateAnswer(id: Int, content: String) = messageDao().updateAnswer(id, content)

    suspend fun updateMessages(messages: List<ChatMessage>) = messageDao().updateChatMessage(*messages.toTypedArray())

    suspend fun deleteMessagesByType(vararg types: MessageType) = messageDao().deleteByType(types.map { it.name })

    suspend fun findMessage(pattern: String) = messageDao().findMessage(pattern)

    /** Questions to ask about [content], as the service's JSON of [app.camera.Suggestions]; none without the service. */
    suspend fun getSuggestedQuestions(content: String) = answerOr({ "{}" }) { AiApi(AnyScanConfig.baseUrl).suggestedQuestions(content) }

    /** The chat's whole answer about [recognizeObject] after [history]; without the service, the no-connection text. */
    suspend fun getExploreChatMessages(recognizeObject: RecognizeObject, history: ArrayList<String>) =
        answerOr({ AppHolder.get().getString(R.string.network_no_connection) }) {
            ChatMessageBuilder(broadcastRequest = false)
                .createRecognitionPayload(recognizeObject.getContent(AppHolder.get()), "", history).get()
                .toList().joinToString("") { it.content }
        }

    private inline fun answerOr(offline: () -> String, ask: () -> String) = try {
        ChatAnswer(ask())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ChatAnswer(offline())
    }
}
