package app.camera

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import qr.barcode.scanner.anyscan.autolayout.compose.explore.EXPLORE_CATEGORY
import qr.barcode.scanner.anyscan.autolayout.compose.explore.MESSAGE_ROLE_SERVER
import qr.barcode.scanner.anyscan.autolayout.compose.explore.Prompts
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.MessageType

/**
 * A stored message of the explore chat. [timestamp] is the chat session: the time of the
 * recognition it is about. A [locked] answer is kept from a user who is not VIP.
 */
@Entity(tableName = "chat_message")
data class ChatMessage(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val timestamp: Long,
    val role: String? = null,
    val content: String = "",
    val category: String? = null,
    val attachData: String? = null,
    val type: MessageType? = MessageType.Chat,
    val locked: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
)

/** The text streamed so far into message [id]. */
data class ChatMessageState(val content: String, val id: Int, val role: String? = MESSAGE_ROLE_SERVER)

/** An answer of the AI chat, or a chunk of one; [attach] is data the service sends with it. */
data class ChatAnswer(val content: String, val attach: String = "")

/** Questions the user may ask next, as the AI service suggests them. */
@Serializable
data class Suggestions(val questions: List<String> = emptyList())

object MessageFactory {
    /**
     * The server's answer to come, empty until it is stored: a new one ([kind] 1, id 0) or the one
     * with [id] that is asked again ([kind] 4).
     */
    fun createMessage(id: Int, kind: Int, sessionId: Long, locked: Boolean) =
        ChatMessage(id, sessionId, MESSAGE_ROLE_SERVER, "", EXPLORE_CATEGORY, null, MessageType.Chat, locked)

    /** The session's welcome, which names the recognized category as the prompts do. */
    fun createWelcome(category: String, attachData: String, sessionId: Long) = ChatMessage(
        timestamp = sessionId, role = MESSAGE_ROLE_SERVER, content = Prompts.ZH_RECOGNIZE_CATEGORY_NAME[category] ?: category,
        category = category, attachData = attachData, type = MessageType.Welcome
    )
}

object ListConverter {
    /** The chat history as the AI service reads it: the questions' and answers' texts, oldest first. */
    fun toArrayList(messages: List<ChatMessage>): ArrayList<String> = messages
        .filter { (it.type == null || it.type == MessageType.Chat) && it.content.isNotBlank() }
        .mapTo(ArrayList()) { it.content }
}
