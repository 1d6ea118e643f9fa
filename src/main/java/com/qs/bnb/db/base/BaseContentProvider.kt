/*
 * Serves a SQLite database with one table per helper through Android's ContentProvider API.
 * onCreate builds the helper map first and then the open helper, whose create and upgrade
 * callbacks pass the database to every helper. Query, update and delete all go through table,
 * which takes the first path segment as the table name and rejects names without a helper, and
 * through rowSelection, which narrows the call to one row when a second segment is present.
 * Update, delete, bulk insert and successful single inserts notify observers of the URI, and
 * queries register that URI on their cursor so those observers see later changes.
 */
package com.qs.bnb.db.base

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * Content provider over one SQLite database whose tables are given by helpers; a URI
 * content://authority/table[/id] names a table and optionally one row.
 */
abstract class BaseContentProvider(val authority: String) : ContentProvider() {
    private lateinit var openHelper: SQLiteOpenHelper
    /**
     * Keyed by table name. table() checks each URI against these keys, so the first path segment
     * must match one of them exactly.
     */
    private lateinit var helpers: HashMap<String, BaseTableHelper>

    abstract fun getDatabaseName(): String
    abstract fun getDatabaseVersion(): Int
    abstract fun createTableHelpers(): HashMap<String, BaseTableHelper>

    override fun onCreate(): Boolean {
        helpers = createTableHelpers()
        // No database is opened here. SQLiteOpenHelper runs onCreate or onUpgrade on the first
        // readableDatabase or writableDatabase access.
        openHelper = object : SQLiteOpenHelper(context, getDatabaseName(), null, getDatabaseVersion()) {
            override fun onCreate(db: SQLiteDatabase) {
                helpers.values.forEach { it.onDataBaseCreate(db) }
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                // Every helper gets the same upgrade call, and each one decides what the version
                // step means for its own table.
                helpers.values.forEach { it.onUpgrade(oldVersion, newVersion, db) }
            }
        }
        return true
    }

    private fun table(uri: Uri): String {
        val name = uri.pathSegments.firstOrNull()
        if (name == null || !helpers.containsKey(name)) throw IllegalArgumentException("Unknown URI $uri")
        return name
    }

    /** Adds "_id = ?" for a URI that names one row. */
    private fun rowSelection(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        if (uri.pathSegments.size < 2) return Pair(selection, args)
        val byId = "_id = ?"
        // The caller's selection is bracketed so an OR inside it cannot escape the id check. For
        // example, a=1 OR b=2 on .../orders/5 becomes (a=1 OR b=2) AND _id = ?.
        val where = if (selection.isNullOrEmpty()) byId else "($selection) AND $byId"
        // The id is appended last because its placeholder comes last in the where clause. With
        // more than two segments, only the last one is taken as the id.
        return Pair(where, (args ?: arrayOf()) + uri.lastPathSegment!!)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = rowSelection(uri, selection, selectionArgs)
        val cursor = openHelper.readableDatabase.query(table(uri), projection, where, args, null, null, sortOrder)
        // Registering the URI lets the notifyChange calls in the write methods reach anyone
        // watching this cursor.
        cursor.setNotificationUri(context.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/vnd.$authority.${table(uri)}"

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = openHelper.writableDatabase.insert(table(uri), null, values)
        // SQLiteDatabase.insert returns -1 on failure. In that case null is returned and no change
        // notification is sent.
        if (id < 0) return null
        context.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        val db = openHelper.writableDatabase
        val name = table(uri)
        var count = 0
        // All rows share one transaction. A row whose insert returns -1 is simply not counted,
        // while an exception rolls back every row and skips the notification.
        db.beginTransaction()
        try {
            for (cv in values) if (db.insert(name, null, cv) >= 0) count++
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        context.contentResolver.notifyChange(uri, null)
        return count
    }

    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {
            // The base applyBatch runs each operation through this provider's insert, update and
            // delete, so all of them share this transaction. If any operation throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
            val results = super.applyBatch(operations)
            db.setTransactionSuccessful()
            return results
        } finally {
            db.endTransaction()
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = rowSelection(uri, selection, selectionArgs)
        val count = openHelper.writableDatabase.update(table(uri), values, where, args)
        // Observers are notified even when no row matched and count is 0. delete below does the
        // same.
        context.contentResolver.notifyChange(uri, null)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = rowSelection(uri, selection, selectionArgs)
        val count = openHelper.writableDatabase.delete(table(uri), where, args)
        context.contentResolver.notifyChange(uri, null)
        return count
    }
}
