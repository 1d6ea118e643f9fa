/*
 * Loads lock type rows from the lockType table through the helper's content URI, producing a
 * CategoryField per row. The operator is a single shared instance reached through getInstance.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

/**
 * @function: 锁的类型表
 * */
class LockTypeOperator constructor(context: Context,
                                 helper: LockTypeHelper)
    : BaseTableOperator<CategoryField, LockTypeHelper>(context, helper) {

    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {

        var list: ArrayList<CategoryField>? = null

        cursor.let {
            // A closed cursor or a zero-row cursor ends in null, because Android's isAfterLast
            // returns true when the count is zero. Callers must therefore handle null as well as a
            // list.
            if (!it.isClosed && !it.isAfterLast) {
                list = ArrayList()

                // Iteration begins at the cursor's current position. A cursor already moved onto
                // its first row would lose that row.
                while (it.moveToNext()) {
                    list?.add(CategoryField(it))
                }
            }
        }

        return list
    }

    private object ClassHolder {
        val operator = LockTypeOperator(BnbApplication.instance,
            LockTypeHelper.getInstance())
    }

    companion object {

        fun getInstance(): LockTypeOperator {
            return ClassHolder.operator
        }
    }
}
