/*
 * Turns RoomDetailCategory rows into CategoryField objects, the same row type RoomCategoryOperator
 * returns. The shared instance pairs the application context with the shared
 * RoomDetailCategoryHelper.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

class RoomDetailCategoryOperator(context: Context, helper: RoomDetailCategoryHelper) : BaseTableOperator<CategoryField, RoomDetailCategoryHelper>(context, helper) {
    override fun getContentUri(): Uri
        = helper.buildContentUri("qsbnbdb");

    override fun parseCursor(cursor: Cursor): ArrayList<CategoryField>? {
        var datas:ArrayList<CategoryField>?=null
       // Reading starts at the cursor's next position, so a fresh cursor gives every row. A cursor
       // that was moved forward loses the rows before it, and a closed or empty cursor returns
       // null.
       if(!cursor.isClosed&&!cursor.isAfterLast){
           datas= ArrayList()
           while (cursor.moveToNext()){
               datas.add(CategoryField(cursor))
           }
       }
        return datas
    }

    /**
     * Created on first access of instance, tying this operator to the shared helper.
     */
    private object ClassHolder{
        val instance=RoomDetailCategoryOperator(BnbApplication.instance,
                RoomDetailCategoryHelper.instance)
    }
    companion object {
        //获取数据表操作类单例对象
        val instance: RoomDetailCategoryOperator
            get() = ClassHolder.instance
    }
}
