/*
 * Queries the HousePlace table through the URI built by HousePlaceHelper and maps every cursor row
 * to a HousePlaceField. A single operator instance is shared through getInstance.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

/**
 * @function: 房间类型
 * */
class HousePlaceOperator constructor(context: Context,
                           helper: HousePlaceHelper)
    : BaseTableOperator<HousePlaceField, HousePlaceHelper>(context, helper) {

    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    override fun parseCursor(cursor: Cursor): ArrayList<HousePlaceField>? {

        var list: ArrayList<HousePlaceField>? = null

        cursor.let {
            // The result is null for a closed cursor or for one with no rows, since Android's
            // isAfterLast is true when the count is zero. It is never an empty list. A new cursor
            // over two rows gives two fields.
            if (!it.isClosed && !it.isAfterLast) {
                list = ArrayList()

                while (it.moveToNext()) {
                    list?.add(HousePlaceField(it))
                }
            }
        }

        return list
    }

    private object ClassHolder {
        /**
         * BnbApplication.instance is read only when this holder is first touched, so the first
         * getInstance call must come after that value is available.
         */
        val operator = HousePlaceOperator(BnbApplication.instance,
            HousePlaceHelper.getInstance())
    }

    companion object {

        fun getInstance(): HousePlaceOperator {
            return ClassHolder.operator
        }
    }
}
