/*
 * Holds one row with a name and an integer id. The BedCategory and contractType operators both
 * parse their rows into it.
 */
package com.qs.bnb.db.table

import android.database.Cursor
import android.provider.BaseColumns
import com.qs.bnb.db.base.BaseTableFields

class CategoryField : BaseTableFields {
    constructor() : super() {}
    constructor(cursor: Cursor) : super(cursor) {}
    constructor(values: HashMap<String, Any>) : super(values) {}

    var name: String
        get() = getField("name") as String
        set(name) {
            setField("name", name)
        }
    var id: Int
        get() = getField("id") as Int
        set(id) {
            setField("id", id)
        }

    /**
     * Reads _id, name and id from the current row and skips a closed or finished cursor. The id
     * getter casts to Int, matching the getInt used here.
     */
    override fun put(cursor: Cursor) {
        if (cursor.isClosed || cursor.isAfterLast) return
        set_Id(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)))
        name = cursor.getString(cursor.getColumnIndex(NAME))
        id = cursor.getInt(cursor.getColumnIndex(ID))
    }

    companion object {
        const val NAME = "name"
        const val ID = "id"
    }
}
