/*
 * A Room database with one table that stores recognition results as JSON, keyed by the time of the
 * recognition. Saving again under the same time replaces the earlier row instead of failing.
 */
package qr.barcode.scanner.data

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase

/**
 * A saved recognition result: its JSON, keyed by the time of the recognition, which also names its
 * image file.
 */
@Entity(tableName = "recognize_result")
data class RecognizeResultEntity(
    @PrimaryKey @ColumnInfo(name = "time") val time: Long,
    @ColumnInfo(name = "json") val json: String
)

/**
 * Room checks the stored schema against version 2, so changing the entity needs the version
 * raised.
 */
@Database(entities = [RecognizeResultEntity::class], version = 2, exportSchema = false)
abstract class AnyscanResultDatabase : RoomDatabase() {
    /**
     * Room generates the body, and the DAO works only through a built database.
     */
    abstract fun recognizeResultDao(): RecognizeResultDao
}

/** The saved recognitions (RepositoryProvider gives it). */
@Dao
interface RecognizeResultDao {
    /** Saves [json] under [time], replacing what was saved under it. */
    @Query("INSERT OR REPLACE INTO recognize_result (time, json) VALUES (:time, :json)")
    suspend fun saveRecognition(json: String, time: Long)
}
