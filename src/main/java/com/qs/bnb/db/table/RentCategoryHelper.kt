/*
 * Describes the RentCategory table, with an id column and a name column appended to the head from
 * createTableHead. It hands out a single helper through getInstance for RentCategoryOperator.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

/**
 * @function: 出租类型
 * */
class RentCategoryHelper : CustomTableHelper() {

    override fun getTableName(): String {
        return "RentCategory"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL("${createTableHead()} id INTEGER, " +
            "name TEXT" +
            ");")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // The base upgrade step runs before this repeated create statement, and the statement's
        // columns must stay the same as in onDataBaseCreate.
        db.execSQL("${createTableHead()} id INTEGER, " +
            "name TEXT" +
            ");")
    }

    private object ClassHolder {
        /**
         * The object initialises on first access, so exactly one helper is built and every
         * getInstance call returns it.
         */
        val helper = RentCategoryHelper()
    }

    companion object {

        fun getInstance(): RentCategoryHelper {
            return ClassHolder.helper
        }
    }
}
