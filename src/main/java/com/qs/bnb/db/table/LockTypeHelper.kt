/*
 * Describes the lockType table, with id and name columns following the createTableHead prefix. It
 * exposes one lazily created helper through getInstance for LockTypeOperator.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

/**
 * @function: 锁的类型表
 * */
class LockTypeHelper : CustomTableHelper() {

    override fun getTableName(): String {
        return "lockType"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL("${createTableHead()} id INTEGER, name TEXT);")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // The base upgrade step runs first, and then the create statement is repeated. Keep its
        // column list identical to onDataBaseCreate.
        db.execSQL("${createTableHead()} id INTEGER, name TEXT);")
    }

    private object ClassHolder {
        val helper = LockTypeHelper()
    }

    companion object {

        fun getInstance() : LockTypeHelper {
            return ClassHolder.helper
        }
    }
}
