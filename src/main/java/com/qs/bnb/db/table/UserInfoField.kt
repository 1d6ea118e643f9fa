/*
 * Holds one user's row from the userInfo table. Each property is stored in the base field map
 * under the column name it is read from. put copies the current cursor row into those entries, and
 * the integer _id goes through set_Id, separate from the Long id column.
 */
package com.qs.bnb.db.table

import android.database.Cursor

import com.qs.bnb.db.base.BaseTableFields

import java.util.HashMap

class UserInfoField : BaseTableFields {

    constructor(cursor: Cursor) : super(cursor) {}
    constructor(values: HashMap<String?, Any?>) : super(values) {}
    constructor() : super() {}

    var name: String
        get() = getField("name") as String
        set(name) {
            setField("name", name)
        }
    var realName: String
        get() = getField("realName") as String
        set(name) {
            setField("realName", name)
        }
    var email: String
        get() = getField("email") as String
        set(email) {
            setField("email", email)
        }
    var id: Long
        get() = getField("id") as Long
        set(id) {
            setField("id", id)
        }
    var place: String
        get() = getField("place") as String
        set(place) {
            setField("place", place)
        }
    var placeName: String
        get() = getField("placeName") as String
        set(placeName) {
            setField("placeName", placeName)
        }
    /**
     * Read back with an Int cast, so the entry must hold an Int, which put supplies through
     * getInt.
     */
    var landlord: Int
        get() = getField("landlord") as Int
        set(landlord) {
            setField("landlord", landlord)
        }


    override fun put(cursor: Cursor) {
        if (!cursor.isClosed && !cursor.isAfterLast) {
            set_Id(cursor.getInt(cursor.getColumnIndex("_id")))
            name = cursor.getString(cursor.getColumnIndex("name"))
            // realName, place and placeName are columns that UserInfoHelper.onUpgrade adds with
            // ALTER TABLE, so rows written earlier hold NULL there. The elvis turns that NULL into
            // an empty string that the non-null setters accept.
            realName = cursor.getString(cursor.getColumnIndex("realName"))?:""
            email = cursor.getString(cursor.getColumnIndex("email"))
            id = cursor.getLong(cursor.getColumnIndex("id"))
            place = cursor.getString(cursor.getColumnIndex("place"))?:""
            placeName = cursor.getString(cursor.getColumnIndex("placeName"))?:""
            landlord = cursor.getInt(cursor.getColumnIndex("landlord"))
        }
    }
}
