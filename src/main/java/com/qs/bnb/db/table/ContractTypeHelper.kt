/*
 * Describes the contractType table, with id and name columns after the base create-table head, and
 * keeps one lazily created instance.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase
import com.qs.bnb.db.base.CustomTableHelper

class ContractTypeHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "contractType"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, name TEXT" + ");")
    }

    /**
     * On upgrade, the create statement is run again unchanged.
     */
    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        db.execSQL(createTableHead()+" id INTEGER, name TEXT"+");")
    }

    private object ClassHolder {
        val helper = ContractTypeHelper()
    }

    companion object {
        val instance: ContractTypeHelper
            get() = ClassHolder.helper
    }
}
