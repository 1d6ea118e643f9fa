package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase
import com.qs.bnb.db.base.CustomTableHelper

/**
 * Table of bed categories with an integer id and a name.
 */
class BedCategoryHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "BedCategory"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, name TEXT" + ");")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // Runs the same create statement as a fresh install; whether that works on an existing
        // table depends on createTableHead.
        db.execSQL(createTableHead()+" id INTEGER, name TEXT"+");")
    }

    /**
     * The holder object builds the single instance lazily the first time it is accessed.
     */
    private object ClassHolder {
        val helper = BedCategoryHelper()
    }

    companion object {
        val instance: BedCategoryHelper
            get() = ClassHolder.helper
    }
}
