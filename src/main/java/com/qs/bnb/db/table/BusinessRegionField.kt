/*
 * Holds one row of the businessRegion table as named fields in the base field store, filled from a
 * cursor positioned on a row or from a map of values.
 */
package com.qs.bnb.db.table

import android.database.Cursor
import android.provider.BaseColumns
import com.qs.bnb.db.base.BaseTableFields

class BusinessRegionField : BaseTableFields {
    constructor() : super() {}
    constructor(cursor: Cursor) : super(cursor) {}
    constructor(values: HashMap<String, Any>) : super(values) {}

    /**
     * The getter casts the stored value to Long, so it relies on put or this setter having stored
     * a Long.
     */
    var id: Long
        get() = getField("id") as Long
        set(id) {
            setField("id", id)
        }
    var name: String
        get() = getField("name") as String
        set(name) {
            setField("name", name)
        }

    fun setPlace(place: Int) {
        setField("place", place)
    }

    /**
     * Copies only the current row and does nothing when the cursor is closed or past its end. The
     * column names match the helper's create statement.
     */
    override fun put(cursor: Cursor) {
        if (cursor.isClosed || cursor.isAfterLast) return
        set_Id(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)))
        id = cursor.getLong(cursor.getColumnIndex("id"))
        name = cursor.getString(cursor.getColumnIndex(NAME))
        setPlace(cursor.getInt(cursor.getColumnIndex(PLACE)))
    }

    companion object {
        const val NAME = "name"
        const val PLACE = "place"
    }
}
