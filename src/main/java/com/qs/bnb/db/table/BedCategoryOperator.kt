/*
 * Reads and writes the BedCategory table as CategoryField rows, using the content URI the helper
 * builds for the "qsbnbdb" authority.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

class BedCategoryOperator(context: Context, helper: BedCategoryHelper) : BaseTableOperator<CategoryField, BedCategoryHelper>(context, helper) {
    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    /**
     * Returns null when the cursor is closed or already past its last row; otherwise moveToNext
     * walks forward through every remaining row.
     */
    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {
        if (cursor.isClosed || cursor.isAfterLast) return null
        val list = ArrayList<CategoryField>()
        while (cursor.moveToNext()) {
            list.add(CategoryField(cursor))
        }
        return list
    }

    /**
     * The holder object defers creating the single operator until instance is first read.
     */
    private object ClassHolder {
        val operator = BedCategoryOperator(BnbApplication.instance, BedCategoryHelper.instance)
    }

    companion object {
        val instance: BedCategoryOperator
            get() = ClassHolder.operator
    }
}
