/*
 * Defines the sifting table with id, mainName and name columns, and exposes one shared helper used
 * by SiftingOperator.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

class SiftingTypeHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "sifting"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, mainName TEXT, name TEXT);")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        db.execSQL(createTableHead() + " id INTEGER, mainName TEXT, name TEXT);")
    }

    /**
     * Sorts ascending by the column that idColumnName names. This is the only helper in this
     * package that overrides the base ordering.
     */
    override fun getOrderBy(): String {
        return idColumnName + " ASC "
    }

    private object ClassHolder {
        val instance = SiftingTypeHelper()
    }

    companion object {
        val instance: SiftingTypeHelper
            get() = SiftingTypeHelper.ClassHolder.instance
    }
}
