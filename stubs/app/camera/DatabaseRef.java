// Stand-in for sqlite-framework's holder of the wrapped database (private to the library), written in
// Java because the library's wrapper is internal to its Kotlin module.
package app.camera;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

/** The wrapped database an open helper hands its callback, made once for each database. */
public final class DatabaseRef {
    private final int kind;
    private SQLiteDatabase database;
    private SupportSQLiteDatabase wrapped;

    public DatabaseRef(int kind) {
        this.kind = kind;
    }

    public SupportSQLiteDatabase wrap(SQLiteDatabase db) {
        if (database != db) {
            database = db;
            wrapped = new FrameworkSQLiteDatabase(db);
        }
        return wrapped;
    }
}
