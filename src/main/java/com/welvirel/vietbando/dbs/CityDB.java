/*
 * Reads a packaged SQLite asset of administrative units (table HANHCHINH) and turns its rows into
 * HCUnit objects. open() must run before any query, because every query method uses the db field
 * it sets, and close() releases that handle. The list methods filter by hc_type (0, 2 or 3) or by
 * parent_code, and the search methods match a LIKE pattern against the trim column. getProvince
 * and getDistrict look up one row by name_with_type and fall back to specialCase, which matches
 * the slug column instead. Each method copies the same nine columns into a new HCUnit and closes
 * its cursor before returning.
 */
package com.welvirel.vietbando.dbs;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.welvirel.vietbando.model.HCUnit;
import com.welvirel.vietbando.utils.TrimSign;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteAssetHelper copies hanhchinh.db from the app's assets on first open, so this class creates
 * no schema of its own.
 */
public class CityDB extends SQLiteAssetHelper {

	/**
	 * Read-only handle assigned by open(); it stays null until then, so open() has to come before
	 * any query.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept for specialCase, which needs a Context to get the TrimSign instance.
	 */
	private Context mContext;
	
	public CityDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// With forced upgrade, raising DATABASE_VERSION makes the helper replace the device copy
		// with the asset instead of looking for upgrade scripts, so nothing written to the local
		// copy survives a version bump.
		setForcedUpgrade();
		mContext = context;
	}
	
	// Database Version
	private static final int DATABASE_VERSION = 2;
	
	// Database Name
	private static final String DATABASE_NAME = "hanhchinh.db";
	
	// HANHCHINH table column names
	public static final String KEY_NAME = "name";
	/**
	 * These names must match HANHCHINH's columns exactly, because getColumnIndex returns -1 for an
	 * unknown name and the getString call that follows then fails.
	 */
	public static final String KEY_HC_TYPE = "hc_type";
	public static final String KEY_TYPE = "type";
	public static final String KEY_SLUG = "slug";
	public static final String KEY_NAME_WITH_TYPE = "name_with_type";
	public static final String KEY_PATH = "path";
	public static final String KEY_PATH_WITH_TYPE = "path_with_type";
	public static final String KEY_CODE = "code";
	public static final String KEY_PARENT_CODE = "parent_code";
	public static final String KEY_TRIM = "trim";

	public void open() {
		// The first call to getReadableDatabase is where the helper performs the asset copy or
		// forced upgrade.
		db = this.getReadableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * Returns every row with hc_type 0, in SQLite's scan order. An empty result gives an empty
	 * list, not null.
	 */
	public List<HCUnit> getAllProvinces() {
		String queryString = "SELECT * FROM HANHCHINH WHERE hc_type = 0";
		Cursor cursor = db.rawQuery(queryString, null);
		List<HCUnit> provinces = new ArrayList<HCUnit>();

		if (cursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs. The same holds for every list method below.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				provinces.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return provinces;
	}
	
	/**
	 * Finds one top-level row (parent_code is null) whose name_with_type contains the given name.
	 * When several rows match, the first row the cursor yields is used.
	 */
	public HCUnit getProvince(String provinceName) {
		if (provinceName != null) {
			// When the name has no " - " yet, each hyphen becomes " - ": "A-B" becomes "A - B". A
			// name that already holds " - ", such as "A - B" or "A-B - C", is left unchanged.
			if (provinceName.contains("-") & !provinceName.contains(" - "))
				provinceName = provinceName.replace("-", " - ");
		}
		// sqlEscapeString quotes the whole pattern, including the surrounding % signs, so the name
		// is compared as a substring of name_with_type.
		String queryString = "SELECT * FROM HANHCHINH WHERE parent_code is null AND name_with_type like "
				+ DatabaseUtils.sqlEscapeString("%" + provinceName + "%");
		Cursor cursor = db.rawQuery(queryString, null);
		if (cursor != null) {
			// When nothing matches directly, the method retries on slugs with the hyphen-spaced
			// name and no parent filter, so the row returned may sit at any level, not only a
			// province.
			if(cursor.getCount() == 0){
				cursor.close();
				return specialCase(provinceName, null);
			}
			cursor.moveToFirst();
			HCUnit hcunit = new HCUnit();
			hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
			hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
			hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
			hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
			hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
			hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
			hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
			hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
			cursor.close();
			return hcunit;
		}
		return null;
	}
	
	// Fallback lookup by slug when the name does not match directly
	public HCUnit specialCase(String name_with_type, String parent_code){
		// Builds the slug pattern from the text TrimSign returns, with each space turned into a
		// hyphen. If that text is "Ab Cd", the pattern becomes "%Ab-Cd%"; a spaced name like "A -
		// B" becomes "%A---B%".
		String trim = TrimSign.getInstances(mContext).unicodeTrimSign(name_with_type);
		trim = trim.replace(" ", "-");
		// Matches the first row whose slug contains the pattern, optionally limited to one
		// parent_code (723 also takes 726). There is no ORDER BY, so when several slugs match, which row comes back
		// depends on SQLite's scan order.
		String queryString = "SELECT * FROM HANHCHINH WHERE "+
								(parent_code == null ? "" : ("(parent_code = "+DatabaseUtils.sqlEscapeString(parent_code)+("723".equals(parent_code) ? " OR parent_code = '726'" : "")+") AND ")) +
								KEY_SLUG + " like "+DatabaseUtils.sqlEscapeString("%"+trim+"%");
		Cursor cursor = db.rawQuery(queryString, null);
		if (cursor != null) {
			// A miss here ends the lookup with null, because specialCase has no further fallback.
			if(cursor.getCount() == 0){
				cursor.close();
				return null;
			}
			cursor.moveToFirst();
			HCUnit hcunit = new HCUnit();
			hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
			hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
			hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
			hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
			hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
			hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
			hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
			hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
			cursor.close();
			return hcunit;
		}
		return null;
	}

	/**
	 * Looks up the row under provinceCode whose name_with_type contains districtName. It applies
	 * the same hyphen spacing as getProvince and uses the first row when several match.
	 */
	public HCUnit getDistrict(String districtName, String provinceCode) {
		// Same rule as in getProvince: "A-B" is sent as "A - B" unless " - " is already present.
		if (districtName != null) {
			if (districtName.contains("-") & !districtName.contains(" - "))
				districtName = districtName.replace("-", " - ");
		}
		// String.valueOf turns a null provinceCode into the text 'null', so the filter never
		// behaves like IS NULL. A null code finds nothing here, and specialCase then searches the
		// slugs with no parent filter.
		String queryString = "SELECT * FROM HANHCHINH WHERE parent_code = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(provinceCode)) + " AND name_with_type like "
				+ DatabaseUtils.sqlEscapeString("%" + districtName + "%");
		Cursor cursor = db.rawQuery(queryString, null);
		if (cursor != null) {
			if(cursor.getCount() == 0){
				// With a non-null provinceCode the fallback is limited to the same parent, so a
				// district of another province with a similar slug is not returned.
				cursor.close();
				return specialCase(districtName, provinceCode);
			}
			cursor.moveToFirst();
			HCUnit hcunit = new HCUnit();
			hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
			hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
			hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
			hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
			hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
			hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
			hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
			hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
			cursor.close();
			return hcunit;
		}
		return null;
	}

	/**
	 * Returns the direct children of pcode at any hc_type, in scan order. A null pcode is sent as
	 * the text 'null', so rows stored with a NULL parent are not among the results.
	 */
	public List<HCUnit> getFromParentCode(String pcode) {
		String queryString = "SELECT * FROM HANHCHINH WHERE parent_code = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(pcode));
		Cursor cursor = db.rawQuery(queryString, null);
		List<HCUnit> list = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				list.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Same mapping as getAllProvinces, restricted to rows with hc_type 2.
	 */
	public List<HCUnit> getAllDistricts() {
		String queryString = "SELECT * FROM HANHCHINH WHERE hc_type = 2";
		Cursor cursor = db.rawQuery(queryString, null);
		List<HCUnit> districts = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				districts.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return districts;
	}
	
	/**
	 * Same mapping as getAllProvinces, restricted to rows with hc_type 3.
	 */
	public List<HCUnit> getAllWards() {
		String queryString = "SELECT * FROM HANHCHINH WHERE hc_type = 3";
		Cursor cursor = db.rawQuery(queryString, null);
		List<HCUnit> wards = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				wards.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return wards;
	}
	
	/**
	 * Returns the distinct name_with_type values of rows of type hcType whose trim column contains
	 * queryString. Units that share a display name collapse to one entry, so this list can be
	 * shorter than what searchHC returns for the same input.
	 */
	public List<String> searchStringHC(String queryString, int hcType) {
		// hcType is an int, so concatenating it needs no escaping. An empty queryString gives the
		// pattern "%%", which matches every non-null trim value of that type. SQLite's LIKE
		// ignores ASCII case by default, so "ab" also finds "AB".
		String searchQuery = "SELECT distinct "+ KEY_NAME_WITH_TYPE +" FROM HANHCHINH WHERE hc_type = "+hcType+" AND " +
				KEY_TRIM +" like "+DatabaseUtils.sqlEscapeString("%"+queryString+"%");
		Cursor cursor = db.rawQuery(searchQuery, null);
		List<String> list = new ArrayList<String>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				list.add(cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Full-row form of searchStringHC with the same filter and no DISTINCT, so two units with the
	 * same name both appear.
	 */
	public List<HCUnit> searchHC(String queryString, int hcType) {
		String searchQuery = "SELECT * FROM HANHCHINH WHERE hc_type = "+hcType+" AND " +
				KEY_TRIM +" like "+DatabaseUtils.sqlEscapeString("%"+queryString+"%");
		Cursor cursor = db.rawQuery(searchQuery, null);
		List<HCUnit> list = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				list.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Equivalent to searchHC(queryString, 0).
	 */
	public List<HCUnit> searchProvinces(String queryString) {
		String searchQuery = "SELECT * FROM HANHCHINH WHERE hc_type = 0 AND " +
				KEY_TRIM +" like "+DatabaseUtils.sqlEscapeString("%"+queryString+"%");
		Cursor cursor = db.rawQuery(searchQuery, null);
		List<HCUnit> list = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				list.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Equivalent to searchHC(queryString, 2).
	 */
	public List<HCUnit> searchDistrict(String queryString) {
		String searchQuery = "SELECT * FROM HANHCHINH WHERE hc_type = 2 AND " +
				KEY_TRIM +" like "+DatabaseUtils.sqlEscapeString("%"+queryString+"%");
		Cursor cursor = db.rawQuery(searchQuery, null);
		List<HCUnit> list = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				list.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Equivalent to searchHC(queryString, 3).
	 */
	public List<HCUnit> searchWards(String queryString) {
		String searchQuery = "SELECT * FROM HANHCHINH WHERE hc_type = 3 AND " +
				KEY_TRIM +" like "+DatabaseUtils.sqlEscapeString("%"+queryString+"%");
		Cursor cursor = db.rawQuery(searchQuery, null);
		List<HCUnit> list = new ArrayList<HCUnit>();

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HCUnit hcunit = new HCUnit();
				hcunit.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
				hcunit.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				hcunit.slug = cursor.getString(cursor.getColumnIndex(KEY_SLUG));
				hcunit.name_with_type = cursor.getString(cursor.getColumnIndex(KEY_NAME_WITH_TYPE));
				hcunit.path = cursor.getString(cursor.getColumnIndex(KEY_PATH));
				hcunit.path_with_type = cursor.getString(cursor.getColumnIndex(KEY_PATH_WITH_TYPE));
				hcunit.code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
				hcunit.parent_code = cursor.getString(cursor.getColumnIndex(KEY_PARENT_CODE));
				hcunit.name_trimsign = cursor.getString(cursor.getColumnIndex(KEY_TRIM));
				list.add(hcunit);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
}
