/*
 * Keeps a single SQLite database holding one notes table with an integer id, a title and a
 * description, opened for writing as soon as a manager is built. The inner open helper creates the
 * table on first open and drops and rebuilds it on a version change. The insert, query, delete and
 * update methods all work on that one table through sqlDatabase, and callers close it when they
 * are done.
 */
package com.lanvetor.notepadplus

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.widget.Toast

class DatabaseManager {
    val databasename = "notepadplusdb"
    val databasenotestable = "notes"
    val columid = "id"
    val columtitle = "title"
    val columdesc = "description"
    val databaseversion = 1

    /**
     * Declaring id as INTEGER PRIMARY KEY makes it the table's row id, so insertNote gets back the
     * new note's id.
     */
    val sqlcreatetable =  "CREATE TABLE IF NOT EXISTS "+databasenotestable+" ("+columid+" INTEGER PRIMARY KEY,"+columtitle+" TEXT, "+columdesc+" TEXT);"

    var sqlDatabase: SQLiteDatabase?=null

    constructor(context: Context) {
        var db = DatabaseHelperNotes(context)
        // Reading writableDatabase runs onCreate or onUpgrade when needed. It also leaves
        // sqlDatabase non-null, which the !! calls below rely on.
        sqlDatabase = db.writableDatabase

    }

    inner class DatabaseHelperNotes : SQLiteOpenHelper {

        var context: Context?=null
        constructor(context: Context):super (context,databasename,null,databaseversion) {
            this.context = context
        }

        override fun onCreate(p0: SQLiteDatabase?) {
            p0!!.execSQL(sqlcreatetable)
            Toast.makeText(this.context, "Database is create",Toast.LENGTH_LONG).show()
        }

        override fun onUpgrade(p0: SQLiteDatabase?, p1: Int, p2: Int) {
            // Raising databaseversion therefore erases every stored note before the table is
            // recreated empty.
            p0!!.execSQL("Drop table IF EXISTS "+databasenotestable)
            onCreate(p0)
        }
    }

    fun insertNote(values:ContentValues):Long{
        // SQLite insert returns the new row id, or -1 on failure.
        val id= sqlDatabase!!.insert(databasenotestable,"",values)
        return id
    }

    fun query(projection:Array<String>,selection: String,selectionArgs: Array<String>,sortorder: String):Cursor{
        val qb = SQLiteQueryBuilder()
        qb.tables = databasenotestable

        // No grouping or having clause is used, and the returned cursor stays open for the caller.
        val cursor = qb.query(sqlDatabase,projection,selection, selectionArgs, null, null, sortorder)

        return cursor
    }
    fun delete(selection: String,selectionArgs: Array<String>):Int{
        // Returns the number of rows removed. The same holds for update below, where 0 means
        // nothing matched.
        val count = sqlDatabase!!.delete(databasenotestable,selection,selectionArgs)
        return count
    }
    fun editing(values: ContentValues,selection: String,selectionArgs: Array<String>):Int{
        val count =  sqlDatabase!!.update(databasenotestable,values,selection,selectionArgs)
        return count
    }

}
