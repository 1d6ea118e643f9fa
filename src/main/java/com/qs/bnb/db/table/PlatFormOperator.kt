/*
 * Fetches platform rows through the helper's content URI and turns each row into a CategoryField.
 * One shared operator instance is created on the first call to getInstance.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

/**
 * @function: 平台类型
 * */
class PlatFormOperator constructor(context: Context,
                                 helper: PlatFormHelper)
    : BaseTableOperator<CategoryField, PlatFormHelper>(context, helper) {

    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {

        var list: ArrayList<CategoryField>? = null

        cursor.let {
            // This yields null, not an empty list, when the cursor is closed or has no rows,
            // because Android treats a zero-count cursor as after-last.
            if (!it.isClosed && !it.isAfterLast) {
                list = ArrayList()

                // Rows before the cursor's current position, including one it already sits on, are
                // not read.
                while (it.moveToNext()) {
                    list?.add(CategoryField(it))
                }
            }
        }

        return list
    }

    private object ClassHolder {
        val operator = PlatFormOperator(BnbApplication.instance,
            PlatFormHelper.getInstance())
    }

    companion object {

        fun getInstance(): PlatFormOperator {
            return ClassHolder.operator
        }
    }
}
