package com.welvirel.vietbando.dbs.sqlteasset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The asset-database helper under the name the code imports; the library does the work: on first
 * open it copies assets/databases/NAME into the app's databases folder and opens it; a newer
 * version replaces the copy.
 */
public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setForcedUpgrade();
    }
}
