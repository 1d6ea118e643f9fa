/*
 * Provides a shared operator for the businessRegion table that turns each cursor row into a
 * BusinessRegionField, with the URI built by the helper for the "qsbnbdb" authority.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

class BusinessRegionOperator(context: Context, helper: BusinessRegionHelper) : BaseTableOperator<BusinessRegionField, BusinessRegionHelper>(context, helper) {
    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    /**
     * Null means the cursor was closed or already past its end. An open cursor is walked forward
     * with moveToNext until it runs out.
     */
    override fun parseCursor(cursor: Cursor): ArrayList<BusinessRegionField>? {
        if (cursor.isClosed || cursor.isAfterLast) return null
        val list = ArrayList<BusinessRegionField>()
        while (cursor.moveToNext()) {
            list.add(BusinessRegionField(cursor))
        }
        return list
    }

    private object ClassHolder {
        val operator = BusinessRegionOperator(BnbApplication.instance, BusinessRegionHelper.instance)
    }

    companion object {
        val instance: BusinessRegionOperator
            get() = ClassHolder.operator
    }
}
