/*
 * Describes the FacilityCategory table and hands out one shared helper through getInstance for
 * FacilityCategoryOperator. The table has an id column and a name column, placed after the head
 * that createTableHead supplies.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

/** @function: 配备设施选项 */
class FacilityCategoryHelper : CustomTableHelper() {

    override fun getTableName(): String {
        return "FacilityCategory"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        // The head must leave the column list open, because this string adds the columns and the
        // closing parenthesis.
        db.execSQL("${createTableHead()} id INTEGER, name TEXT);")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        db.execSQL("${createTableHead()} id INTEGER, name TEXT);")
    }

    private object ClassHolder {
        val helper = FacilityCategoryHelper()
    }

    companion object {

        fun getInstance() : FacilityCategoryHelper {
            return ClassHolder.helper
        }
    }
}
