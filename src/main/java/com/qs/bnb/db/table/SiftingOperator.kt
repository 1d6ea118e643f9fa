/*
 * Converts rows of the sifting table into SiftingTypeField objects through the base operator. One
 * shared instance, built on first use, pairs the application context with SiftingTypeHelper, the
 * helper that defines the table's columns.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

class SiftingOperator(context: Context, helper: SiftingTypeHelper) : BaseTableOperator<SiftingTypeField, SiftingTypeHelper>(context, helper) {
    override fun getContentUri(): Uri
        = helper.buildContentUri("qsbnbdb")

    override fun parseCursor(cursor: Cursor): ArrayList<SiftingTypeField>? {
        var datas:ArrayList<SiftingTypeField>?=null
        // With a fresh cursor over two rows, moveToNext succeeds twice and the list holds two
        // fields. A closed cursor returns null, and so does an empty result.
        if(!cursor.isClosed&&!cursor.isAfterLast){
            datas= ArrayList()
            while (cursor.moveToNext()){
                datas.add(SiftingTypeField(cursor))
            }
        }
        return datas
    }

    /**
     * Kotlin initialises this holder, and so the operator, only when the companion's instance
     * getter first reads it.
     */
    private object ClassHolder{

            val instance=
                    SiftingOperator(
                            BnbApplication.instance,
                            SiftingTypeHelper.instance)

    }

    companion object{
        val instance: SiftingOperator
            get() = ClassHolder.instance
    }
}
