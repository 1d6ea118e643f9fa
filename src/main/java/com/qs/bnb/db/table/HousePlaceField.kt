/*
 * Holds one HousePlace row as named fields. put copies _id, id and name from the cursor's current
 * row, and the typed accessors read and write the id and name entries.
 */
package com.qs.bnb.db.table

import android.database.Cursor

import com.qs.bnb.db.base.BaseTableFields

import java.util.HashMap

class HousePlaceField : BaseTableFields {

    constructor() : super()

    constructor(cursor: Cursor) : super(cursor)

    constructor(values: HashMap<String, Any>) : super(values)

    fun setPlaceId(placeId: Long) {
        setField("id", placeId)
    }

    fun getPlaceId(): Long {
        // The value is cast without a check, so id must already hold a Long, set through
        // setPlaceId or put.
        return getField("id") as Long
    }

    fun setPlaceName(name: String) {
        setField("name", name)
    }

    fun getPlaceName(): String {
        return getField("name") as String
    }

    override fun put(cursor: Cursor) {

        cursor.let {

            // Reads only the current row and does not move the cursor. On a closed or exhausted
            // cursor it leaves every field untouched.
            if (!it.isClosed && !it.isAfterLast) {
                set_Id(it.getInt(it.getColumnIndex("_id")))

                setPlaceId(it.getLong(it.getColumnIndex("id")))

                setPlaceName(it.getString(it.getColumnIndex("name")))
            }
        }
    }
}
