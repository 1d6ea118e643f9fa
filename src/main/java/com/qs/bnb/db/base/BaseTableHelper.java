package com.qs.bnb.db.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One table of the app's database: its name, how it is created and upgraded, and its content URI
 * under the provider's authority.
 */
public abstract class BaseTableHelper {

    public abstract String getTableName();

    public abstract void onDataBaseCreate(SQLiteDatabase db);

    /**
     * Called for every helper on any version change. Each helper decides from oldVersion what it
     * must alter.
     */
    public abstract void onUpgrade(int oldVersion, int newVersion, SQLiteDatabase db);

    public abstract String getIdColumnName();

    public abstract String getOrderBy();

    /**
     * Start of the table's create statement, up to and including the "_id" key column; the caller
     * appends its own columns and the closing bracket. The table is created only if missing, so
     * upgrades may run it again.
     */
    public String createTableHead() {
        return "CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,";
    }

    public Uri buildContentUri(String authority) {
        return Uri.parse("content://" + authority + "/" + getTableName());
    }
}
