/*
 * Stores points of interest in an FTS3 virtual table named POISINFO and searches them by
 * substring. open() attaches an existing database file under App.folder; addRow, getAll, search
 * and deleteAll all use that handle, and close() releases it. Each row keeps the plain name next
 * to a search column that holds the name followed by its TrimSign form. search matches against
 * that column only.
 */
package com.welvirel.vietbando.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvirel.vietbando.App;
import com.welvirel.vietbando.model.POI;
import com.welvirel.vietbando.task.search.ResultSearchAll;
import com.welvirel.vietbando.utils.TrimSign;

public class FTSDatabaseAdapter{
    public static final String KEY_ROWID = "rowid";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_CATEGORY = "categorySpinner";
    public static final String KEY_SEARCH = "search";

    private static final String TAG = "FTSDatabaseAdapter";
    
    public static final String FTS_VIRTUAL_TABLE = "POISINFO";
    
    private static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "POISDATA";
    
    //Create a FTS3 Virtual Table for fast searches
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + 
            		FTS_VIRTUAL_TABLE + 
                    " USING fts3(id TEXT ,name TEXT "
                    + "," + KEY_LATITUDE + " REAL "
                    + "," + KEY_LONGITUDE + " REAL "
                    + "," + KEY_CATEGORY + " INTEGER "
                    + "," + KEY_SEARCH + " TEXT , UNIQUE (" + KEY_ID + "));";
    
    private final Context mCtx;
    
    /**
     * Creates the table when the database is first created. On a version change it drops the table
     * and creates it again, so every stored row is lost.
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
            // IF EXISTS keeps the drop from failing when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(db);
        }
    }
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    public FTSDatabaseAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    public FTSDatabaseAdapter open() throws SQLException {
    	// The flags lack CREATE_IF_NECESSARY, so the file must already exist at App.folder +
    	// POISDATA; otherwise openDatabase throws.
    	mDb = SQLiteDatabase.openDatabase(App.folder + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        return this;
    }

    //---closes the database---    
    public void close() {
        // The null check lets close() run even when open() was never called or threw.
        if (mDb != null){
            mDb.close();
        }
    }
        
    public long addRow(String docId, String name, double lat, double lon, int category) {
    	ContentValues initialValues = new ContentValues();
    	// Both forms go into one column, so typed text in either form finds the row: for a name
    	// "X", search holds "X", a space, then the TrimSign result.
    	String search = name + " " + TrimSign.getInstances(mCtx).unicodeTrimSign(name);
        initialValues.put(KEY_ID, docId);
    	initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_LATITUDE, lat);
        initialValues.put(KEY_LONGITUDE, lon);
        initialValues.put(KEY_CATEGORY, category);
        initialValues.put(KEY_SEARCH, search);

        // insert returns the new rowid, or -1 when SQLite rejects the row.
        return mDb.insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }

    public Cursor getAll() throws SQLException{
    	Log.w(TAG, "SELECT *  from " + FTS_VIRTUAL_TABLE);
    	Cursor cursor = mDb.rawQuery("SELECT *  from " + FTS_VIRTUAL_TABLE, null);
    	if(cursor != null){
    		// The cursor is returned on its first row and left open, so the caller must close it.
    		cursor.moveToFirst();
    		return cursor;
    	}
    	return null;
    }
    
    public ResultSearchAll search(String inputText) throws SQLException {
    	Log.w(TAG, inputText);
    	// Uses a LIKE substring test on the search column rather than FTS MATCH, so each call
    	// scans every row. The whole pattern is quoted by sqlEscapeString.
    	String query = "SELECT docid as _id," + KEY_NAME + "," + KEY_LATITUDE + "," + KEY_LONGITUDE + "," + KEY_CATEGORY +
                        " from " + FTS_VIRTUAL_TABLE + " where "+ KEY_SEARCH + " LIKE " + DatabaseUtils.sqlEscapeString("%" + inputText + "%") + ";";
    	Log.w(TAG, query);
    	Cursor cursor = mDb.rawQuery(query, null);
    	ResultSearchAll result = new ResultSearchAll();
    	if(cursor != null){
            // isSuccess is true whenever a cursor comes back, even with zero hits. totalCount and
            // the array length both equal the row count.
            result.isSuccess = true;
            int numberResult = cursor.getCount();
            result.totalCount = numberResult;
            result.pois = new POI[numberResult];
            int i = 0;
            // A fresh cursor sits before the first row, so the first moveToNext reads row 0 and
            // the loop fills pois[0] through pois[count-1].
            while(cursor.moveToNext()){
                POI poi = new POI();
    		    poi.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                poi.latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
                poi.longitude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE));
                result.pois[i] = poi;
                i++;
            }
            cursor.close();
    	}
    	return result;
	}

	public boolean deleteAll() {
    	// A null where clause deletes every row. The result is true only if at least one row was
    	// removed, so an already empty table gives false.
    	int nbRows = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.w(TAG, Integer.toString(nbRows));
        return nbRows > 0;
    }
}
