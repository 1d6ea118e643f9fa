/*
 * Holds one row's column values in a map and copies them into ContentValues for an insert or
 * update. The Cursor constructor calls put, which does nothing here, so the map is filled only by
 * a subclass that reads the cursor, or through setField. fillContentValues then writes each entry
 * under its column name.
 */
package com.qs.bnb.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a table as a map of column names to values; subclasses read a cursor's row in put.
 */
public class BaseTableFields {
    protected final HashMap<String, Object> values = new HashMap<>();

    public BaseTableFields() {
    }

    /**
     * put runs inside this constructor, before a subclass's own field initialisers. An override
     * therefore must not rely on the subclass's fields, only on values.
     */
    public BaseTableFields(Cursor cursor) {
        put(cursor);
    }

    public BaseTableFields(HashMap<String, Object> values) {
        if (values != null) this.values.putAll(values);
    }

    public Object getField(String key) {
        return values.get(key);
    }

    public void setField(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Stores the id under the standard _id column that the table helpers use as their key.
     */
    public void set_Id(int id) {
        values.put(BaseColumns._ID, id);
    }

    public void put(Cursor cursor) {
    }

    public void fillContentValues(ContentValues cv) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            String k = e.getKey();
            // Null becomes SQL NULL. Any type not listed, such as String, is stored as its
            // toString text.
            if (v == null) cv.putNull(k);
            else if (v instanceof Integer) cv.put(k, (Integer) v);
            else if (v instanceof Long) cv.put(k, (Long) v);
            else if (v instanceof Boolean) cv.put(k, (Boolean) v);
            else if (v instanceof Double) cv.put(k, (Double) v);
            else if (v instanceof Float) cv.put(k, (Float) v);
            else cv.put(k, v.toString());
        }
    }
}
