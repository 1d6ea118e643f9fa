/*
 * Describes the businessRegion table: its name, the id, name and place columns appended to the
 * base create-table head, and a lazily created singleton.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase
import com.qs.bnb.db.base.CustomTableHelper

class BusinessRegionHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "businessRegion"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, name TEXT,place INTEGER" + ");")
    }

    /**
     * Upgrades run the same create statement as a fresh install, after the base class's empty
     * hook.
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        db.execSQL(createTableHead()+" id INTEGER, name TEXT,place INTEGER"+");")
    }

    private object ClassHolder {
        val helper = BusinessRegionHelper()
    }

    companion object {
        val instance: BusinessRegionHelper
            get() = ClassHolder.helper
    }
}
