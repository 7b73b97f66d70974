/*
 * Keeps offline records in one SQLite table named Offline, keyed by the time column, which holds
 * OfflineModel.id. It builds on AppDatabase by supplying the folder, database name, table names
 * and a helper that returns the create-table and create-index statements, while mDatabase itself
 * comes from the superclass. One shared instance is handed out by getInstance, and destroy closes
 * it and clears it so the next getInstance builds a new one. The read and write methods are
 * synchronized on that instance, so calls from different threads run one at a time.
 */
package com.welvirel.vietbando.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvirel.vietbando.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflineDatabase extends AppDatabase {

    /**
     * A plain row holder. id is written to the time column, which is the primary key, so two
     * models with the same id cannot both be stored.
     */
    public static class OfflineModel{
        public String name;
        public String sub;
        public String type;
        public String data;
        public String extra;
        public long id; //= time key
        public String status;
    }



    public static final String COL_TIME = "time";
    public static final String COL_NAME = "name";
    public static final String COL_TYPE = "type";
    public static final String COL_DATA = "data";
    public static final String COL_EXTRA = "extra";
    public static final String COL_STATUS = "status";

    public static final String COL_SUB = "sub";

    private static final String TABLE_NAMES[] = {"Offline"};
    /**
     * In SQLite, an INTEGER PRIMARY KEY column is an alias for the rowid.
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAMES[0] + " (" + COL_TIME + " INTEGER PRIMARY KEY, "
            + COL_NAME + " TEXT," + COL_SUB+" TEXT, " + COL_TYPE + " TEXT, " + COL_DATA + " TEXT, " +
            COL_EXTRA + " TEXT, " + COL_STATUS + " TEXT )";

    private static final String CREATE_INDEX = "CREATE INDEX offlineId on " + TABLE_NAMES[0] + "(" + COL_TIME + ")";


    private static  OfflineDatabase instance;

    public static final String TAG = "OfflineDatabase";

    /**
     * The first context passed is the one kept. While the instance exists, the context given to
     * later calls is ignored.
     */
    public static OfflineDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineDatabase(context);
        }
        return instance;
    }

    /**
     * Clears the shared instance even when mDatabase is null, so the next getInstance always
     * constructs a new object.
     */
    public void destroy() {
        if (mDatabase != null) {
            mDatabase.close();
        }
        instance = null;
    }

    protected OfflineDatabase(Context context) {
        super(context);
    }

    @Override
    public String getAppFolder() {
        return App.folder + "dbs" + File.separator;
    }

    @Override
    public String getDbsName() {
        return TABLE_NAMES[0];
    }


    @Override
    public String getTableName(int i) {
        return TABLE_NAMES[i];
    }


    @Override
    public int getNumTable() {
        return TABLE_NAMES.length;
    }

    @Override
    protected SQLiteHelper newSQLiteHelper(Context context, String dbName) {
        return new ServiceSQLiteHelper(context, dbName);
    }

    /**
     * Returns the create statements only for table index 0 and null for any other index, which
     * matches TABLE_NAMES having one entry. Because onUpgrade is empty, raising DBS_VERSION does
     * not change the schema.
     */
    class ServiceSQLiteHelper extends SQLiteHelper {
        private final static int DBS_VERSION = 1;

        public ServiceSQLiteHelper(Context context, String dbName) {
            super(context, dbName, DBS_VERSION);
        }

        @Override
        protected String createTableQuery(int i) {
            if (i == 0) {
                return CREATE_TABLE;
            }
            return null;
        }

        @Override
        protected String createIndexQuery(int i) {
            if (i == 0) {
                return CREATE_INDEX;
            }
            return null;
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns the number of rows deleted, which is 0 when the table is already empty.
     */
    public synchronized int removeAll(){
        return  mDatabase.delete(getTableName(0), null, null);
    }

    /**
     * Deletes by id only, ignoring the model's other fields. Returns 0 when no row has that id.
     */
    public synchronized int remove(OfflineModel offlineModel){
        String idText = offlineModel.id+"";
        String selection = COL_TIME + " = ?";
        String[] selectionArgs = {idText};
        return  mDatabase.delete(getTableName(0), selection, selectionArgs);
    }

    /**
     * Lists rows with the largest id first. It returns null rather than an empty list when there
     * are no rows, so callers must check for null.
     */
    public synchronized List<OfflineModel> getAll(){
        String table = getTableName(0);
        String orderBy = COL_TIME + " DESC";
        Cursor cursor = mDatabase.query(table, null, null, null, null, null, orderBy);
        if (cursor.getCount() > 0) {
            List<OfflineModel> list = new ArrayList<>();
            while (cursor.moveToNext()){
                OfflineModel offlineModel = new OfflineModel();
                offlineModel.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                offlineModel.sub = cursor.getString(cursor.getColumnIndex(COL_SUB));
                offlineModel.type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
                offlineModel.data = cursor.getString(cursor.getColumnIndex(COL_DATA));
                offlineModel.extra = cursor.getString(cursor.getColumnIndex(COL_EXTRA));
                offlineModel.status = cursor.getString(cursor.getColumnIndex(COL_STATUS));
                offlineModel.id = cursor.getLong(cursor.getColumnIndex(COL_TIME));
                list.add(offlineModel);
            }
            cursor.close();
            return list;
        }
        cursor.close();
        return null;
    }

    /**
     * Uses the same row mapping as getAll, but keeps only rows whose type equals the argument
     * exactly. It also returns null when nothing matches.
     */
    public synchronized List<OfflineModel> getByType(String type){
        String table = getTableName(0);

        String selection = COL_TYPE + " = ?";
        String[] selectionArgs = {type};

        String orderBy = COL_TIME + " DESC";
        Cursor cursor = mDatabase.query(table, null, selection, selectionArgs, null, null, orderBy);

        if (cursor.getCount() > 0) {
            List<OfflineModel> list = new ArrayList<>();
            while (cursor.moveToNext()){
                OfflineModel offlineModel = new OfflineModel();
                offlineModel.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                offlineModel.sub = cursor.getString(cursor.getColumnIndex(COL_SUB));
                offlineModel.type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
                offlineModel.data = cursor.getString(cursor.getColumnIndex(COL_DATA));
                offlineModel.extra = cursor.getString(cursor.getColumnIndex(COL_EXTRA));
                offlineModel.status = cursor.getString(cursor.getColumnIndex(COL_STATUS));
                offlineModel.id = cursor.getLong(cursor.getColumnIndex(COL_TIME));
                list.add(offlineModel);
            }
            cursor.close();
            return list;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns true when a row with that id exists in the time column.
     */
    public synchronized boolean checkExists(long time){
        String table = getTableName(0);

        String selection = COL_TIME + " = ?";
        String[] selectionArgs = {time+""};

        String orderBy = COL_TIME + " DESC";
        Cursor cursor = mDatabase.query(table, null, selection, selectionArgs, null, null, orderBy);

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Stores every field, with id going into the time column. A duplicate id makes
     * SQLiteDatabase.insert fail and return -1, so this method then returns false.
     */
    public synchronized boolean insert(OfflineModel offlineModel){
        String table = getTableName(0);
        ContentValues initValues = new ContentValues();

        initValues.put(COL_TIME, offlineModel.id);
        initValues.put(COL_NAME, offlineModel.name);
        initValues.put(COL_SUB, offlineModel.sub);
        initValues.put(COL_DATA, offlineModel.data);
        initValues.put(COL_TYPE, offlineModel.type);
        initValues.put(COL_EXTRA, offlineModel.extra);
        initValues.put(COL_STATUS, offlineModel.status);

        return mDatabase.insert(table, null, initValues) > 0;
    }

    /**
     * Works as an upsert. If a row with this id exists, its other columns are overwritten;
     * otherwise the model is inserted. For example, an id with no stored row takes the insert
     * path.
     */
    public synchronized boolean update(OfflineModel offlineModel){
        String table = getTableName(0);

        String idText = offlineModel.id+"";
        String selection = COL_TIME + " = ?";
        String[] selectionArgs = {idText};

        Cursor cursor = mDatabase.query(table, null, selection, selectionArgs, null, null, null);
        // The cursor is only used to count matching rows, and it is closed before any write.
        int size = cursor.getCount();
        cursor.close();
        if (size > 0) {
            ContentValues initValues = new ContentValues();
            initValues.put(COL_NAME, offlineModel.name);
            initValues.put(COL_SUB, offlineModel.sub);
            initValues.put(COL_DATA, offlineModel.data);
            initValues.put(COL_TYPE, offlineModel.type);
            initValues.put(COL_EXTRA, offlineModel.extra);
            initValues.put(COL_STATUS, offlineModel.status);

            // The time column is left out of the values, so the row's key stays the same.
            return mDatabase.update(table,initValues, COL_TIME + " = ?",selectionArgs) > 0;
        }else{
            if (insert(offlineModel))
                return true;
        }

        return false;
    }
}
