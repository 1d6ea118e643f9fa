/*
 * Default helper base that names the id column "_id", sorts by that id descending, and does
 * nothing on upgrade unless a subclass overrides it.
 */
package com.qs.bnb.db.base

import android.database.sqlite.SQLiteDatabase

abstract class CustomTableHelper : BaseTableHelper() {

    override fun getIdColumnName(): String {
        return "_id"
    }

    override fun getOrderBy(): String {
        return getIdColumnName() + " DESC "
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
    }
}
