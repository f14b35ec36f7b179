/*
 * Checks that Room, opening a database left at version 1 under the name old_result_db, runs
 * ResultDbMigration. The migrated recognize_result table must then accept a row and return it.
 */
package qr.barcode.scanner.data

import androidx.room.Room
import app.camera.ResultDbMigration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultDbMigrationTest {
    @Test
    fun aVersionOneDatabaseMigratesToTheResultSchema() {
        val context = RuntimeEnvironment.getApplication()
        // An empty database whose version is set to 1, so Room must migrate it.
        context.openOrCreateDatabase("old_result_db", 0, null).use { it.version = 1 }
        // Room checks the migrated table against the entity and fails when they differ
        val db = Room.databaseBuilder(context, AnyscanResultDatabase::class.java, "old_result_db")
            .addMigrations(ResultDbMigration).build()
        // Room opens the database lazily, so this first access runs the migration.
        db.openHelper.writableDatabase.run {
            execSQL("INSERT INTO recognize_result (time, json) VALUES (?, ?)", arrayOf(2L, "{}"))
            query("SELECT json FROM recognize_result WHERE time = 2").use { assertTrue(it.moveToFirst()) }
        }
        db.close()
    }
}
