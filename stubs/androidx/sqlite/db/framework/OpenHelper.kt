// Stand-in for sqlite-framework's open helper (private to the library): a SQLiteOpenHelper that
// hands each step to the Room-style callback with the database wrapped.
package androidx.sqlite.db.framework

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.camera.DatabaseRef

class OpenHelper(context: Context, name: String?, private val ref: DatabaseRef, private val callback: SupportSQLiteOpenHelper.Callback) :
    SQLiteOpenHelper(context, name, null, callback.version) {
    override fun onConfigure(db: SQLiteDatabase) = callback.onConfigure(ref.wrap(db))

    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(ref.wrap(db))

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = callback.onUpgrade(ref.wrap(db), oldVersion, newVersion)

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = callback.onDowngrade(ref.wrap(db), oldVersion, newVersion)

    override fun onOpen(db: SQLiteDatabase) = callback.onOpen(ref.wrap(db))
}
