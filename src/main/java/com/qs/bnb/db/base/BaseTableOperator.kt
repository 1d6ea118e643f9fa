/*
 * Maps typed row objects to a content-provider table: rows fill ContentValues for writes, and
 * subclasses supply the table URI and a parseCursor that turns query results back into rows.
 * Everything goes through the application's ContentResolver, and read methods open the cursor,
 * pass it to parseCursor and close it here.
 */
package com.qs.bnb.db.base

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException

abstract class BaseTableOperator<FIELDS : BaseTableFields, HELPER : BaseTableHelper>(var context: Context, var helper: HELPER) {
    abstract fun getContentUri(): Uri
    val contentResolver: ContentResolver
        get() = context.contentResolver

    /**
     * Returns the row id that ContentUris.parseId reads from the last path segment of the returned
     * URI, or -1 when the provider returns no URI.
     */
    fun insertRow(row: FIELDS): Long {
        val values = ContentValues()
        row.fillContentValues(values)
        val insertUri = contentResolver.insert(getContentUri(), values)
        return if (insertUri != null) ContentUris.parseId(insertUri) else -1
    }

    fun insert(list: ArrayList<FIELDS>) {
        if (list.isEmpty()) return
        val values = ArrayList<ContentValues>()
        for (row in list) {
            val cv = ContentValues()
            row.fillContentValues(cv)
            values.add(cv)
        }
        contentResolver.bulkInsert(getContentUri(), values.toTypedArray())
    }

    /**
     * Builds one insert operation per row and applies them together through the "qsbnbdb"
     * authority, which must match the provider behind getContentUri; yielding is allowed between
     * operations.
     */
    @Throws(OperationApplicationException::class, RemoteException::class)
    fun insertViaBatch(list: ArrayList<FIELDS>) {
        if (list.isEmpty()) return
        val ops = ArrayList<ContentProviderOperation>()
        for (row in list) {
            val values = ContentValues()
            row.fillContentValues(values)
            ops.add(with(ContentProviderOperation.newInsert(getContentUri())) {
                withValues(values)
                withYieldAllowed(true)
                build()
            })
        }
        contentResolver.applyBatch("qsbnbdb", ops)
    }

    /**
     * With no selection, the update applies cv to every row of the table.
     */
    @Throws(OperationApplicationException::class, RemoteException::class)
    fun updateAll(cv: ContentValues) {
        val ops = ArrayList<ContentProviderOperation>()
        ops.add(with(ContentProviderOperation.newUpdate(getContentUri())) {
            withValues(cv)
            withYieldAllowed(true)
            build()
        })
        contentResolver.applyBatch("qsbnbdb", ops)
    }

    /**
     * Sends rows to bulkInsert in chunks of 1024: 2500 rows go out as 1024, then 1024, then the
     * last 452 after the loop. The buffer is cleared after each chunk.
     */
    fun insertLarge(list: ArrayList<FIELDS>) {
        if (list.isEmpty()) return
        val values = ArrayList<ContentValues>()
        for (row in list) {
            val cv = ContentValues()
            row.fillContentValues(cv)
            values.add(cv)
            if (values.size == 1024) {
                val result = contentResolver.bulkInsert(getContentUri(), values.toTypedArray())
                if (result == values.size) {
                    values.clear()
                } else {
                    values.clear()
                }
            }
        }
        if (values.isNotEmpty()) contentResolver.bulkInsert(getContentUri(), values.toTypedArray())
    }

    fun update(cv: ContentValues, selection: String, selectionArgs: Array<String>): Int {
        return contentResolver.update(getContentUri(), cv, selection, selectionArgs)
    }

    fun deleteAll(): Int {
        return contentResolver.delete(getContentUri(), null, null)
    }

    /**
     * Rows are sorted by the helper's order clause, for example "_id DESC " from
     * CustomTableHelper. If parsing throws, the trace is printed and the empty list made up front
     * is returned.
     */
    fun queryAll(): ArrayList<FIELDS>? {
        var all: ArrayList<FIELDS>? = ArrayList<FIELDS>()
        val c = contentResolver.query(getContentUri(), null, null, null, helper.getOrderBy())
        try {
            all = parseCursor(c)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (null != c && !c.isClosed) {
                c.close()
            }
        }
        return all
    }

    /**
     * No sort order is given, so the first row is whatever the provider returns first; a null or
     * empty result gives null.
     */
    fun queryFirst(): FIELDS? {
        val c = contentResolver.query(getContentUri(), null, null, null, null)
        val rows = try {
            parseCursor(c)
        } finally {
            c.close()
        }
        return if (rows != null && rows.size > 0) {
            rows[0]
        } else null
    }

    /**
     * The caller closes the cursor right after this returns, so implementations must copy what
     * they need out of it.
     */
    abstract fun parseCursor(cursor: Cursor): ArrayList<FIELDS>?
}
