/*
 * Keeps watched and favourite dramas in SQLite. AppDatabase creates the drama table and hands out
 * a new DramaDao on its writable database. Each DramaDao flow runs its query on the IO dispatcher
 * every time it is collected and emits the whole list once.
 */
package com.tools.app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.tools.app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** The app's SQLite database: one row a drama, with when it was last watched and whether it is a favourite. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // watched_at stays NULL for a drama that was never watched, which keeps it out of history;
        // favorite is 1 for a favourite and 0 by default.
        db.execSQL("CREATE TABLE drama (id INTEGER PRIMARY KEY, title TEXT NOT NULL, type TEXT, watched_at INTEGER, favorite INTEGER NOT NULL DEFAULT 0)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun database() = this

    fun dramaDao() = DramaDao(writableDatabase)

    companion object {
        /** The running app's database. */
        val instance get() = App.instance().database
    }
}

/** Each flow reads its dramas once it is collected. */
class DramaDao(private val db: SQLiteDatabase) {
    /** The watched dramas, latest first. */
    fun historyFlow() = query("SELECT id, title, type FROM drama WHERE watched_at IS NOT NULL ORDER BY watched_at DESC")

    fun favoriteFlow() = query("SELECT id, title, type FROM drama WHERE favorite = 1")

    private fun query(sql: String) = flow {
        // use closes the cursor even when reading a row fails. Rows are mapped by column position,
        // so each query must select id, title and type in that order; a NULL type reads as null.
        emit(db.rawQuery(sql, null).use { cursor ->
            buildList { while (cursor.moveToNext()) add(Drama(cursor.getLong(0), cursor.getString(1), cursor.getString(2))) }
        })
    }.flowOn(Dispatchers.IO)
}
