/*
 * Defines the userInfo table and migrates older copies of it. A fresh install creates every column
 * at once, while an upgrade adds the four later columns one at a time to the existing table.
 */
package com.qs.bnb.db.table

import android.database.sqlite.SQLiteDatabase

import com.qs.bnb.db.base.CustomTableHelper

class UserInfoHelper : CustomTableHelper() {
    override fun getTableName(): String {
        return "userInfo"
    }

    override fun onDataBaseCreate(db: SQLiteDatabase) {
        db.execSQL(createTableHead() + " id INTEGER, name TEXT, realName TEXT,email TEXT,place TEXT , placeName TEXT , landlord INTEGER);")

    }

    override fun onUpgrade(oldVersion: Int, newVersion: Int, db: SQLiteDatabase) {
        super.onUpgrade(oldVersion, newVersion, db)

        // Each ALTER sits in its own try, so one failure, such as SQLite rejecting a column that
        // already exists, only prints a stack trace. The remaining columns are still added: a
        // table with only id, name and email gains all four.
        try {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN place TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN landlord INTEGER")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN placeName TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            db.execSQL("ALTER TABLE $tableName ADD COLUMN realName TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private object ClassHolder {
        val instance = UserInfoHelper()
    }

    companion object {
        //获取数据表帮助类单例对象
        val instance: UserInfoHelper
            get() = ClassHolder.instance
    }
}
