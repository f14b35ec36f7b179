/*
 * Wraps a Room database of chat messages and suggested questions, and reaches it through a single
 * instance for the whole process, built on first use from the application context. Suggestions are
 * stored per recognition time as JSON text: save encodes them with kotlinx.serialization,
 * getSuggestedQuestions decodes them, and a missing row gives null. The instance uses
 * double-checked locking on a volatile field, so concurrent first calls still build one database,
 * unless a test has already assigned instance.
 */
package qr.barcode.scanner.data

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import app.camera.ChatMessage
import app.camera.RemoteConfig
import app.camera.Suggestions
import kotlinx.serialization.json.Json
import qr.barcode.scanner.anyscan.autolayout.compose.explore.data.ChatMessageDao

/** The questions suggested for the recognition made at [time], as JSON. */
@Entity(tableName = "suggested_questions")
data class SuggestedQuestionsEntity(
    @PrimaryKey @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "json") val json: String
)

@Dao
abstract class SuggestedQuestionsDao {
    /**
     * REPLACE means a second insert for the same time overwrites the first row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(entity: SuggestedQuestionsEntity)

    /**
     * Returns null when nothing was saved for that time.
     */
    @Query("SELECT * FROM suggested_questions WHERE time = :time")
    abstract suspend fun find(time: Long): SuggestedQuestionsEntity?

    suspend fun save(suggestions: Suggestions, time: Long) =
        insert(SuggestedQuestionsEntity(time, Json.encodeToString(Suggestions.serializer(), suggestions)))
}

/**
 * A separate database from the recognition results, with its own version number.
 */
@Database(entities = [ChatMessage::class, SuggestedQuestionsEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun chatMessageDao(): ChatMessageDao

    abstract fun suggestedQuestionsDao(): SuggestedQuestionsDao
}

/** The app's own data: the explore chat's messages and the suggested questions of each recognition. */
class AppDataStore(val database: AppDatabase) {
    /** Whether the chat asks the AI service which questions to suggest (Remote Config). */
    val isChatSuggestQuestions get() = RemoteConfig.getString("chat_suggest_questions") == "true"

    /**
     * A row whose JSON no longer matches Suggestions makes decodeFromString throw a
     * SerializationException.
     */
    suspend fun getSuggestedQuestions(time: Long): Suggestions? = database.suggestedQuestionsDao().find(time)
        ?.let { Json.decodeFromString(Suggestions.serializer(), it.json) }

    companion object {
        /** The one store of the app; a test may put one over an in-memory database here. */
        @VisibleForTesting
        @Volatile
        @JvmStatic
        var instance: AppDataStore? = null

        /**
         * context may be null only after instance is set; otherwise checkNotNull throws an
         * IllegalStateException.
         */
        @JvmStatic
        fun getInstance(context: Context?): AppDataStore = instance ?: synchronized(this) {
            // Checking again inside the lock stops a thread that waited from building a second
            // database. The application context keeps the database from holding on to an Activity.
            instance ?: AppDataStore(
                Room.databaseBuilder(checkNotNull(context).applicationContext, AppDatabase::class.java, "app_data_db").build()
            ).also { instance = it }
        }
    }
}
