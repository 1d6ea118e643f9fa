/*
 * Reads rows of the FacilityCategory table through a content URI that its helper builds, and turns
 * each cursor row into a CategoryField. One shared operator is created the first time getInstance
 * is called.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

/** @function: 配备设施选项 */
class FacilityCategoryOperator constructor(context: Context,
                                 helper: FacilityCategoryHelper)
    : BaseTableOperator<CategoryField, FacilityCategoryHelper>(context, helper) {

    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {

        var list: ArrayList<CategoryField>? = null

        cursor.let {
            // A closed cursor gives null rather than an empty list. So does a cursor with no rows,
            // because Android reports isAfterLast as true when the count is zero. A freshly
            // queried cursor with three rows gives a list of three fields.
            if (!it.isClosed && !it.isAfterLast) {
                list = ArrayList()

                // moveToNext starts from the cursor's current position, so if the cursor already
                // sits on a row, that row is never added.
                while (it.moveToNext()) {
                    list?.add(CategoryField(it))
                }
            }
        }

        return list
    }

    private object ClassHolder {
        val operator = FacilityCategoryOperator(BnbApplication.instance,
            FacilityCategoryHelper.getInstance())
    }

    companion object {

        fun getInstance(): FacilityCategoryOperator {
            return ClassHolder.operator
        }
    }
}
