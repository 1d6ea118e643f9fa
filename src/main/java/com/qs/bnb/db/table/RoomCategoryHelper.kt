/*
 * Defines the RoomCategory table, with an integer id and a text name column, and exposes one
 * shared helper that RoomCategoryOperator uses.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

class RoomCategoryHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "RoomCategory"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, name TEXT);")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // Runs the base upgrade step first, then issues the same create statement used on first
        // install.
        db.execSQL(createTableHead() + " id INTEGER, name TEXT);")
    }

    private object ClassHolder {
        val instance = RoomCategoryHelper()
    }

    companion object {
        //获取数据表帮助类单例对象
        val instance: RoomCategoryHelper
            get() = ClassHolder.instance
    }
}
