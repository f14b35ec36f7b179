/*
 * Room migration from schema 1 to 2 that creates the results table, keyed by time and holding the
 * JSON text.
 */
package app.camera

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 1 of the result database held no results; version 2 adds their table.
 */
object ResultDbMigration : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets this run on a database that already has the table. The columns must
        // match what Room expects for the entity, or schema validation fails after the migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `recognize_result` (`time` INTEGER NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`time`))")
    }
}
