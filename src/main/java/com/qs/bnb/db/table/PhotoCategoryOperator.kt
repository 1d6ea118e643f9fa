/*
 * Reads photo category rows through a URI built by PhotoCategoryHelper and wraps each cursor row
 * in a CategoryField. One operator, created on first use, is shared through getInstance.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

/**
 * @function: 照片类型
 * */
class PhotoCategoryOperator constructor(context: Context,
                               helper: PhotoCategoryHelper)
    : BaseTableOperator<CategoryField, PhotoCategoryHelper>(context, helper) {

    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {

        var list: ArrayList<CategoryField>? = null

        cursor.let {
            // Closed or empty cursors give null, since Android's isAfterLast is true for zero
            // rows. Otherwise the list holds one entry per remaining row, for example four entries
            // for a fresh four-row cursor.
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
         * Creating the operator reads BnbApplication.instance, so getInstance must not be called
         * before that value is available.
         */
        val operator = PhotoCategoryOperator(BnbApplication.instance,
            PhotoCategoryHelper.getInstance())
    }

    companion object {

        fun getInstance(): PhotoCategoryOperator {
            return ClassHolder.operator
        }
    }
}
