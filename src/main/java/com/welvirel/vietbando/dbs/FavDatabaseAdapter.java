/*
 * Stores favourite POIs in an SQLite FTS3 virtual table, one row per POI, with the POI serialized
 * to JSON by Gson beside its id, a name, coordinates, a save time and a search text column. open
 * must run before any query or write method, because it is what sets mDb; close releases the
 * helper. addRow builds the search text from the given search string and the POI's name and short
 * address, each also passed through TrimSign.unicodeTrimSign. search matches that text with LIKE,
 * and both getAll and search rebuild POIs from the JSON, replacing their name and bookmarkedDate
 * with the stored columns, and wrap them in a ResultSearchAll.
 */
package com.welvirel.vietbando.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.utils.TrimSign;

public class FavDatabaseAdapter {

    public static final String KEY_DATE = "date";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_LATITUDE = "latitude";

    public static final String KEY_LONGITUDE = "longitude";

    public static final String KEY_DATA = "data";

    public static final String KEY_ROWID = "rowid";
    public static final String KEY_SEARCH = "search";

    public static final String FTS_VIRTUAL_TABLE = "POISFAVINFO";

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "POISFAV";
    /**
     * Every column is declared with its type name, and the search column holds the text that
     * search() matches against.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE "+FTS_VIRTUAL_TABLE+" USING fts3(" +
                    KEY_ID+" TEXT ," +
                    KEY_NAME+" TEXT ," +
                    KEY_LATITUDE+" REAL ," +
                    KEY_LONGITUDE+" REAL ," +
                    KEY_DATA+" TEXT ," +
                    KEY_DATE+" INTEGER ," +
                    KEY_SEARCH+" TEXT , UNIQUE (" + KEY_ID +"));";


    private static final String TAG = "FavDatabaseAdapter";
    private Gson gson;
    private final Context mCtx;

    /**
     * Creates the table the first time the database file is opened. Raising DATABASE_VERSION makes
     * onUpgrade drop and recreate it, which deletes every saved favourite.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.w(TAG, DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The table is dropped first because the create statement has no IF NOT EXISTS, so
            // running onCreate while the old table still exists would fail.
            db.execSQL("DROP TABLE IF EXISTS "+FTS_VIRTUAL_TABLE);
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public FavDatabaseAdapter(Context ctx) {
        this.mCtx = ctx;
        gson = new Gson();
    }

    /**
     * Opens or creates the database and keeps the writable handle in mDb. It returns this so a
     * caller can chain calls, as in new FavDatabaseAdapter(ctx).open().exist(id).
     */
    public FavDatabaseAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing if open was never called, since the helper is only created there.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * A null id returns false without running a query. Otherwise the result is true when at least
     * one row has that id.
     */
    public boolean exist(String id) {
        if (id == null) {
            return false;
        }
        boolean result = false;
        String query = "SELECT *  from " +FTS_VIRTUAL_TABLE  +" where " + KEY_ID + " = ?";
        Cursor cursor = mDb.rawQuery(query, new String[]{id});
        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    public long addRow(String search,POI poi) {
        ContentValues initialValues = new ContentValues();
        TrimSign trimSign = TrimSign.getInstances(mCtx);
        String poiAddress = poi.getAddressShort();
        // For search "Cafe" and POI name "Shop", the text is "Cafe", trimSign("Cafe"), "Shop" and
        // trimSign("Shop"), joined by spaces.
        String poiSearch = search+" "+trimSign.unicodeTrimSign(search)+" "+poi.name+" "+trimSign.unicodeTrimSign(poi.name);
        // getAddressShort must not return null here, because isEmpty is called on its result. The
        // address and its trimmed form are added only when the address is non-empty.
        if(!poiAddress.isEmpty()){
            poiSearch = poiSearch+poiAddress+" "+trimSign.unicodeTrimSign(poiAddress);
        }

        initialValues.put(KEY_ID, poi.vietbandoid);
        // The name column stores the search argument, not poi.name, and getAll and search later
        // copy it back into poi.name.
        initialValues.put(KEY_NAME, search);
        initialValues.put(KEY_LATITUDE, poi.latitude);
        initialValues.put(KEY_LONGITUDE, poi.longitude);
        initialValues.put(KEY_DATA, gson.toJson(poi));
        // The save time is stored in milliseconds and is read back as the POI's bookmarkedDate.
        initialValues.put(KEY_DATE, System.currentTimeMillis());
        initialValues.put(KEY_SEARCH, poiSearch);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return mDb.insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }

    /**
     * Reads every row in no set order. The pois array is sized to the cursor count, so every slot
     * is filled by the loop.
     */
    public ResultSearchAll getAll() throws SQLException {
        String formatQuery = "SELECT *  from "+FTS_VIRTUAL_TABLE;
        Log.w(TAG, formatQuery);
        Cursor cursor = mDb.rawQuery(formatQuery, null);
        ResultSearchAll resultSearchAll = new ResultSearchAll();
        if (cursor != null) {
            int count = cursor.getCount();
            resultSearchAll.isSuccess = true;
            resultSearchAll.totalCount = count;
            resultSearchAll.pois = new POI[count];
            int index = 0;
            while (cursor.moveToNext()) {
                // The JSON holds the whole POI as it was saved. Only name and bookmarkedDate are
                // then replaced from their columns.
                String poiJson = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                POI poi = gson.fromJson(poiJson, POI.class);
                poi.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                poi.bookmarkedDate = cursor.getLong(cursor.getColumnIndex(KEY_DATE));
                resultSearchAll.pois[index] = poi;
                index++;
            }
            cursor.close();
        }
        return resultSearchAll;
    }

    public ResultSearchAll search(String search) throws SQLException {
        Log.w(TAG, search);
        // The query wraps the argument in % signs, so "ha" matches any row whose search text
        // contains "ha". SQLite's LIKE ignores case only for ASCII letters.
        String formatQuery = "SELECT docid as _id,name,latitude,longitude,data,date from "+FTS_VIRTUAL_TABLE+" where "+KEY_SEARCH+" LIKE ?;";
        Log.w(TAG, formatQuery);
        // The argument is bound rather than joined into the SQL, so its text is not parsed as SQL.
        // A % or _ inside it still acts as a LIKE wildcard.
        Cursor cursor = mDb.rawQuery(formatQuery, new String[]{"%" + search + "%"});
        ResultSearchAll resultSearchAll = new ResultSearchAll();
        if (cursor != null) {
            int count = cursor.getCount();
            resultSearchAll.isSuccess = true;
            resultSearchAll.totalCount = count;
            resultSearchAll.pois = new POI[count];
            int index = 0;
            while (cursor.moveToNext()) {
                String poiJson = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                POI poi = gson.fromJson(poiJson, POI.class);
                poi.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                poi.bookmarkedDate = cursor.getLong(cursor.getColumnIndex(KEY_DATE));
                resultSearchAll.pois[index] = poi;
                index++;
            }
            cursor.close();
        }
        return resultSearchAll;
    }

    /**
     * Returns true when at least one row with that id was removed.
     */
    public  boolean delete(String id) {
        int num = mDb.delete(FTS_VIRTUAL_TABLE, KEY_ID+"=?", new String[]{id});
        Log.w(TAG, Integer.toString(num));
        return num > 0;
    }

    /**
     * Returns false when the table was already empty.
     */
    public  boolean deleteAll() {
        int num = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.w(TAG, Integer.toString(num));
        return num > 0;
    }
}
