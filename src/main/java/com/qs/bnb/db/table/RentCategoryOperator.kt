/*
 * Reads rent category rows through a URI that RentCategoryHelper builds, turning every cursor row
 * into a CategoryField. The single operator is created lazily and shared through getInstance.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

/**
 * @function: 出租类型
 * */
class RentCategoryOperator constructor(context: Context,
                               helper: RentCategoryHelper)
    : BaseTableOperator<CategoryField, RentCategoryHelper>(context, helper) {

    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {

        var list: ArrayList<CategoryField>? = null

        cursor.let {
            // Android reports isAfterLast as true for a cursor with no rows, so an empty or closed
            // cursor returns null. A fresh cursor over five rows returns five fields.
            if (!it.isClosed && !it.isAfterLast) {
                list = ArrayList()

                while (it.moveToNext()) {
                    list?.add(CategoryField(it))
                }
            }
        }

        return list
    }

    private object ClassHolder {
        /**
         * The first getInstance call reads BnbApplication.instance, so that value must be
         * available before the call.
         */
        val operator = RentCategoryOperator(BnbApplication.instance,
            RentCategoryHelper.getInstance())
    }

    companion object {

        fun getInstance(): RentCategoryOperator {
            return ClassHolder.operator
        }
    }
}
