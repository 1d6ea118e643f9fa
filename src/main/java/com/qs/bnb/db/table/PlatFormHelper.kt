/*
 * Describes the platForm table, with id and name columns after the createTableHead prefix. It
 * keeps one helper, returned by getInstance, for PlatFormOperator.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

/**
 * @function: 平台类型
 * */
class PlatFormHelper : CustomTableHelper() {

    override fun getTableName(): String {
        return "platForm"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL("${createTableHead()} id INTEGER, name TEXT);")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // Repeats the create statement after the base upgrade step. Column edits belong both here
        // and in onDataBaseCreate.
        db.execSQL("${createTableHead()} id INTEGER, name TEXT);")
    }

    private object ClassHolder {
        val helper = PlatFormHelper()
    }

    companion object {

        fun getInstance() : PlatFormHelper {
            return ClassHolder.helper
        }
    }
}
