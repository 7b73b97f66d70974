/*
 * Base for a SQLite database whose file is the MD5 hex of getDbsName(), placed under
 * getAppFolder(). The constructor builds the subclass's helper and opens the writable database
 * right away. When the file is first created, the helper runs a table query and an index query for
 * each index from 0 to getNumTable()-1.
 */
package com.welvirel.vietbando.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AppDatabase {

    protected Context mContext;

    protected SQLiteHelper mDbsHelper = null;
    protected SQLiteDatabase mDatabase = null;

    protected SQLiteStatement mStmtQuery = null;

    /**
     * Abstract methods are called from this constructor, so subclass versions must not rely on
     * fields that the subclass constructor sets.
     */
    protected AppDatabase(Context context){
        mContext = context;

        String dbsName = md5(getDbsName());

        // Plain concatenation, so getAppFolder() must end with a path separator.
        mDbsHelper = newSQLiteHelper(context, getAppFolder()+dbsName);
        mDatabase = mDbsHelper.getWritableDatabase();
    }

    protected abstract SQLiteHelper newSQLiteHelper(Context context, String file);

    public abstract String getDbsName();
    public abstract String getAppFolder();
    public abstract int getNumTable();
    public abstract String getTableName(int tableIndex);

    /**
     * Closes only when open, so calling this twice does no harm.
     */
    public void onDestroy(){
        if(mDatabase.isOpen()) mDatabase.close();
    }

    protected abstract class SQLiteHelper extends SQLiteOpenHelper{

        public SQLiteHelper(Context context, String file, int version){
            super(context, file, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            final int numTable = getNumTable();


            for(int i = 0; i<numTable; ++i){
                String sqlCreate = createTableQuery(i);

                // A null or empty query is skipped, so a table with no index can return null from
                // createIndexQuery.
                if(sqlCreate!=null && !sqlCreate.isEmpty())sqLiteDatabase.execSQL(sqlCreate);

                sqlCreate = createIndexQuery(i);
                if(sqlCreate!=null && !sqlCreate.isEmpty())sqLiteDatabase.execSQL(sqlCreate);
            }
        }

        protected abstract String createTableQuery(int tableIndex);

        protected abstract String createIndexQuery(int tableIndex);
    }

    protected SQLiteStatement compileStatement(String sql) {
        return mDatabase.compileStatement(sql);
    }

    /**
     * Each digest byte becomes two lowercase hex digits, with 0x0A padded to "0a", giving 32
     * characters; the bytes come from the default charset, and "" is returned if MD5 is
     * unavailable.
     */
    protected static final String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
