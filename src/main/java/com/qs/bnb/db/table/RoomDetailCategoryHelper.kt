/*
 * Describes the RoomDetailCategory table, one integer id and one text name per row, with a single
 * shared helper for RoomDetailCategoryOperator.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

class RoomDetailCategoryHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "RoomDetailCategory"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, name TEXT);")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // After the base upgrade step, the first-install create statement is issued again.
        db.execSQL(createTableHead() + " id INTEGER, name TEXT);")
    }

    /**
     * The nested object is initialised only when instance is first read, so the helper is built
     * lazily and once.
     */
    private object ClassHolder {
        val instance = RoomDetailCategoryHelper()
    }

    companion object {
        //获取数据表帮助类单例对象
        val instance: RoomDetailCategoryHelper
            get() = ClassHolder.instance
    }
}
