/*
 * Defines the HousePlace table, with id and name columns after the head from createTableHead. It
 * keeps one helper instance, which HousePlaceOperator obtains through getInstance.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

/**
 * @function: 房间类型
 * */
class HousePlaceHelper : CustomTableHelper() {

    override fun getTableName(): String {
        return "HousePlace"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL("${createTableHead()} id INTEGER, " +
            "name TEXT " +
            ");")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        // After the base upgrade step, the same create statement runs again, so any column change
        // must be made here and in onDataBaseCreate alike.
        super.onUpgrade(oldVersion, newVersion, db)
        db.execSQL("${createTableHead()} id INTEGER, " +
            "name TEXT " +
            ");")
    }

    private object ClassHolder {
        /**
         * A Kotlin object is initialised on first access, so the helper is built on the first
         * getInstance call and is reused after that.
         */
        val helper = HousePlaceHelper()
    }

    companion object {

        fun getInstance(): HousePlaceHelper {
            return ClassHolder.helper
        }
    }
}
