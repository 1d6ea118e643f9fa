/*
 * Describes the PhotoCategory table, with an id and a name column appended to the head from
 * createTableHead. It shares one helper instance through getInstance for PhotoCategoryOperator.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

/**
 * @function: 照片类型
 * */
class PhotoCategoryHelper : CustomTableHelper() {

    override fun getTableName(): String {
        return "PhotoCategory"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL("${createTableHead()} id INTEGER, " +
            "name TEXT" +
            ");")
    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)
        // This runs after the base class's upgrade step and repeats the create statement, so both
        // column lists must match.
        db.execSQL("${createTableHead()} id INTEGER, " +
            "name TEXT" +
            ");")
    }

    private object ClassHolder {
        /**
         * Being a Kotlin object, ClassHolder builds the helper on first access only. Every
         * getInstance call returns that same instance.
         */
        val helper = PhotoCategoryHelper()
    }

    companion object {

        fun getInstance(): PhotoCategoryHelper {
            return ClassHolder.helper
        }
    }
}
