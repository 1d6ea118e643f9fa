/*
 * Wraps one row of the sifting table. Each property reads and writes an entry in the base field
 * map under a column name, and put copies the current cursor row into those entries.
 */
package com.qs.bnb.db.table

import android.database.Cursor

import com.qs.bnb.db.base.BaseTableFields

import java.util.HashMap

class SiftingTypeField : BaseTableFields {
    //主类型
    var mainName: String
        get() = getField("mainName") as String
        set(name) {
            setField("mainName", name)
        }

    constructor(cursor: Cursor) : super(cursor) {}
    constructor(values: HashMap<String?, Any?>) : super(values) {}
    constructor() : super() {}

    var ID: Long
        get() = getField("id") as Long
        set(id) {
            setField("id", id)
        }
    /**
     * Backed by the "name" column rather than a subName key. Reading it throws if the stored value
     * is null, because the cast targets a non-null String.
     */
    var subName: String//子类型
        get() = getField("name") as String
        set(name) {
            setField("name", name)
        }

    /**
     * Does nothing on a closed or exhausted cursor, leaving the fields as they were.
     */
    override fun put(cursor: Cursor) {
        if (!cursor.isClosed && !cursor.isAfterLast) {
            set_Id(cursor.getInt(cursor.getColumnIndex("_id")))
            mainName = cursor.getString(cursor.getColumnIndex("mainName"))
            subName = cursor.getString(cursor.getColumnIndex("name"))
            ID = cursor.getLong(cursor.getColumnIndex("id"))
        }
    }
}
