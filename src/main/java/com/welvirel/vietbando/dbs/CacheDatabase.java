/*
 * Static helpers that each open an SQLite file read-write, run one statement against its tiles or
 * resources table, then close it. Overloads given a file path delete rows outright. Those without
 * a path use App.folder plus DB; removeFromTilesTable deletes rows there, the other two writers
 * set expires to -1 and keep the row, and getExpires reads that column. Tile rows match when
 * url_template contains the id, and resource rows match url exactly. Every exception is swallowed,
 * so callers cannot tell failure from success.
 */
package com.welvirel.vietbando.dbs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvirel.vietbando.App;

public class CacheDatabase {

	/**
	 * A relative path, appended directly to App.folder.
	 */
	private static final String DB = "files/vbdgl-offline.db";

	public static void deleteFromTilesTable(String file, String id){
		SQLiteDatabase database = null;
		try{
			database = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);

			if(database== null){
				android.util.Log.e("TEST","db null");
				return;
			}


			String sql = "DELETE FROM tiles WHERE url_template LIKE ?";

			// The id is wrapped in %, so "abc" matches any template containing abc, and a % or _
			// inside the id also acts as a wildcard.
			database.execSQL(sql, new Object[]{"%" + id + "%"});

			android.util.Log.d("tiles-caches", id + " deleted");

			database.close();
		}catch (Exception ex){
			// The error is dropped after closing a database that did open.
			if(database != null)
				database.close();
		}

	}

	public static void deleteFromResourcesTable(String file, String url){
		SQLiteDatabase database = null;
		try{
			database = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);

			if(database== null){
				android.util.Log.e("TEST","db null");
				return;
			}

			String sql = "DELETE FROM resources WHERE url = ?";

			database.execSQL(sql, new Object[]{url});
			
			android.util.Log.d("tiles-caches", url + " deleted");

			database.close();
		}catch (Exception ex){
			if(database != null)
				database.close();
		}

	}

	public static void removeFromTilesTable(String id){
		SQLiteDatabase database = null;
		try{
			database = SQLiteDatabase.openDatabase(App.folder+ DB, null, SQLiteDatabase.OPEN_READWRITE);

			if(database== null){
				android.util.Log.e("TEST","db null");
				return;
			}


			String sql = "DELETE FROM tiles WHERE url_template LIKE ?";

			database.execSQL(sql, new Object[]{"%" + id + "%"});

			android.util.Log.d("tiles-caches", id + " deleted");

			database.close();
		}catch (Exception ex){
			if(database != null)
				database.close();
		}

	}

	public static void deleteFromTilesTable(String id){
		SQLiteDatabase database = null;
		try{
			database = SQLiteDatabase.openDatabase(App.folder+ DB, null, SQLiteDatabase.OPEN_READWRITE);

			if(database== null){
				android.util.Log.e("TEST","db null");
				return;
			}


			// The row stays and only its expires column is set to -1.
			String sql = "UPDATE tiles SET expires = -1 WHERE url_template LIKE ?";

			database.execSQL(sql, new Object[]{"%" + id + "%"});

			android.util.Log.d("tiles-caches", id + " deleted");

			database.close();
		}catch (Exception ex){
			if(database != null)
				database.close();
		}

	}

	public static void deleteFromResourcesTable(String url){
		SQLiteDatabase database = null;
		try{
			database = SQLiteDatabase.openDatabase(App.folder+DB, null, SQLiteDatabase.OPEN_READWRITE);

			if(database== null){
				android.util.Log.e("TEST","db null");
				return;
			}

			String sql = "UPDATE resources SET expires = -1 WHERE url = ?";

			// Matches url exactly, unlike the LIKE match used on tiles.
			database.execSQL(sql, new Object[]{url});
			
			android.util.Log.d("tiles-caches", url + " deleted");

			database.close();
		}catch (Exception ex){
			if(database != null)
				database.close();
		}

	}

	public static int getExpires(String url){
		SQLiteDatabase database = null;
		try{
			database = SQLiteDatabase.openDatabase(App.folder+DB, null, SQLiteDatabase.OPEN_READWRITE);

			if(database == null){
				android.util.Log.e("TEST","db null");
				return 0;
			}

			String sql = "SELECT expires FROM resources WHERE url = ?";

			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(url)});

			// When no row matches, 0 is returned. This means 0 covers both a missing row and an
			// error.
			int expires = cursor.moveToFirst() ? cursor.getInt(0) : 0;

			cursor.close();

			database.close();

			return expires;
		}catch (Exception ex){
			if(database != null)
				database.close();
		}
		// Also reached after an exception, which is then reported as 0.
		return 0;
	}

}
