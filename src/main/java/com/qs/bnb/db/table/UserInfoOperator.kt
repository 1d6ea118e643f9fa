/*
 * Reads and writes the userInfo table as UserInfoField objects through the base operator. It uses
 * one shared instance built from the application context and UserInfoHelper.
 */
package com.qs.bnb.db.table

import android.content.Context
import android.database.Cursor
import android.net.Uri

import com.qs.bnb.application.BnbApplication
import com.qs.bnb.db.base.BaseTableOperator

import java.util.ArrayList

class UserInfoOperator(context: Context, helper: UserInfoHelper) : BaseTableOperator<UserInfoField, UserInfoHelper>(context, helper) {
    override fun getContentUri(): Uri
        = helper.buildContentUri("qsbnbdb");

    override fun parseCursor(cursor: Cursor): ArrayList<UserInfoField>? {
        var datas:ArrayList<UserInfoField>?=null
       // Returns null for a closed or empty cursor, so callers need a null check before taking the
       // stored user.
       if(!cursor.isClosed&&!cursor.isAfterLast){
           datas= ArrayList()
           while (cursor.moveToNext()){
               datas.add(UserInfoField(cursor))
           }
       }
        return datas
    }

    /**
     * Stores the signed-in user as the table's only row.
     */
    fun save(info: UserInfoField) {
        // Clearing must come first so the inserted row is the only one left. Reversing the order
        // would delete the new row too.
        deleteAll()
        insertRow(info)
    }

    private object ClassHolder{
        val instance=UserInfoOperator(BnbApplication.instance,
                UserInfoHelper.instance)
    }
    companion object {
        //获取数据表操作类单例对象
        val instance: UserInfoOperator
            get() = ClassHolder.instance
    }
}
