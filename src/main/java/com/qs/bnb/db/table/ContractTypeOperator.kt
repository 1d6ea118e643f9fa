/*
 * Shared operator for the contractType table that parses rows into CategoryField, with the URI the
 * helper builds for "qsbnbdb".
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

class ContractTypeOperator(context: Context, helper: ContractTypeHelper) : BaseTableOperator<CategoryField, ContractTypeHelper>(context, helper) {
    override fun getContentUri(): Uri {
        return helper.buildContentUri("qsbnbdb")
    }

    /**
     * Has no closed or past-end check, so it always returns a list, which is empty when moveToNext
     * finds no further row.
     */
    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {
        val list = ArrayList<CategoryField>()
        while (cursor.moveToNext()) {
            list.add(CategoryField(cursor))
        }
        return list
    }

    private object ClassHolder {
        val operator = ContractTypeOperator(BnbApplication.instance, ContractTypeHelper.instance)
    }

    companion object {
        val instance: ContractTypeOperator
            get() = ClassHolder.operator
    }
}
