/*
 * Reads RoomCategory rows as CategoryField objects through the base operator. It uses a single
 * shared instance built from the application context and the shared RoomCategoryHelper.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

class RoomCategoryOperator(context: Context, helper: RoomCategoryHelper) : BaseTableOperator<CategoryField, RoomCategoryHelper>(context, helper) {
    override fun getContentUri(): Uri
        = helper.buildContentUri("qsbnbdb");

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {
        var datas:ArrayList<CategoryField>?=null
       // A closed cursor yields null instead of an empty list, and so does one already past its
       // last row, which on Android includes an empty result. A fresh cursor with three rows
       // yields three items.
       if(!cursor.isClosed&&!cursor.isAfterLast){
           datas= ArrayList()
           while (cursor.moveToNext()){
               datas.add(CategoryField(cursor))
           }
       }
        return datas
    }

    private object ClassHolder{
        val instance=RoomCategoryOperator(BnbApplication.instance,
                RoomCategoryHelper.instance)
    }
    companion object {
        //获取数据表操作类单例对象
        val instance: RoomCategoryOperator
            get() = ClassHolder.instance
    }
}
