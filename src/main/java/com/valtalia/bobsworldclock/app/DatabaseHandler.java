/*
 * Stores favorite cities in one SQLite table, each row holding an integer position in recordindex
 * plus city, country, time zone id, time zone name and a show-on-widget flag. Callers add, read,
 * update and delete rows by that position. After a delete, updateTableAfterDeletion shifts later
 * positions down by one, e.g. deleting 2 from positions 0 to 4 leaves 0 to 3. The table has no
 * uniqueness constraint, so duplicate positions or cities are not rejected here.
 */
package com.valtalia.bobsworldclock.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "favorite_cities_list";

	// Favorites table name
	private static final String TABLE_FAVORITES = "favoritecities";

	// Favorites table column names
	private static final String INDEX_FIELD = "recordindex";
	private static final String CITY_NAME_FIELD = "city_name";
	private static final String COUNTRY_NAME_FIELD = "country_name";
	private static final String TIMEZONE_ID = "timezone_id";
	private static final String TIMEZONE_NAME = "timezone_name";
	/**
	 * Stored as INTEGER and read back with getInt.
	 */
	private static final String SHOW_ON_WIDGET = "show_on_widget";

	/**
	 * SQLiteOpenHelper opens nothing here; it creates or upgrades the database on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Column order here matters: getAllFavoriteCities uses SELECT * and reads columns by
			// position 0 to 5.
			String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES
					+ "(" + INDEX_FIELD + " INTEGER," + CITY_NAME_FIELD + " TEXT,"
					+ COUNTRY_NAME_FIELD + " TEXT," + TIMEZONE_ID + " TEXT,"
					+ TIMEZONE_NAME + " TEXT," 
					+ SHOW_ON_WIDGET + " INTEGER" + ")";
			db.execSQL(CREATE_FAVORITES_TABLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when DATABASE_VERSION rises above the stored version; all saved favorites are
		// lost because the table is dropped rather than migrated.
		try {
			// Drop older table if existed
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
			// Create tables again
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Inserting a new favorite city
	public void addFavorite(FavoriteCityRecord favCity) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The record's position is written as given; nothing checks whether another row
			// already uses it.
			values.put(INDEX_FIELD, favCity.getIndex());
			values.put(CITY_NAME_FIELD, favCity.getCityName());
			values.put(COUNTRY_NAME_FIELD, favCity.getCountryName());
			values.put(TIMEZONE_ID, favCity.getTimeZoneId());
			values.put(TIMEZONE_NAME, favCity.getTimeZoneName());
			values.put(SHOW_ON_WIDGET, favCity.getShowOnWidget());

			// Inserting Row
			db.insert(TABLE_FAVORITES, null, values);
			db.close(); // Closing database connection

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Getting single record
	public FavoriteCityRecord getRecord(int id) {
		// Looks the row up by its recordindex position, not by SQLite rowid.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_FAVORITES, new String[] { INDEX_FIELD,
				CITY_NAME_FIELD, COUNTRY_NAME_FIELD, TIMEZONE_ID, TIMEZONE_NAME,
				SHOW_ON_WIDGET }, INDEX_FIELD + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null){
			if (cursor.moveToFirst()){
				cursor.moveToFirst();
			}
		}
		// Reads columns by position, matching the projection order above.
		FavoriteCityRecord record = new FavoriteCityRecord(
				cursor.getInt(0), cursor.getString(1), cursor.getString(2),
				cursor.getString(3), cursor.getString(4),
				 cursor.getInt(5));
	
		cursor.close();
		db.close();
		// return record
		return record;
	}

	// Getting All Records
	public List<FavoriteCityRecord> getAllFavoriteCities() {
		// Always returns a list, which is empty for an empty table; with no ORDER BY, rows come
		// back in whatever order SQLite returns them.
		List<FavoriteCityRecord> favCityRecords = new ArrayList<FavoriteCityRecord>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				FavoriteCityRecord record = new FavoriteCityRecord();
				record.setIndex(cursor.getInt(0));
				record.setCityName(cursor.getString(1));
				record.setCountryName(cursor.getString(2));
				record.setTimeZoneId(cursor.getString(3));
				record.setTimeZoneName(cursor.getString(4));
				record.setShowOnWidget(cursor.getInt(5));

				// Adding record to list
				favCityRecords.add(record);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		// return record list
		return favCityRecords;
	}

	// Updating single record
	public int updateRecord(FavoriteCityRecord record) {
		// Matches on the record's own index, so it rewrites the other fields but cannot move a
		// row; returns the number of rows changed, which is 0 if none matched.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(INDEX_FIELD, record.getIndex());
		values.put(CITY_NAME_FIELD, record.getCityName());
		values.put(COUNTRY_NAME_FIELD, record.getCountryName());
		values.put(TIMEZONE_ID, record.getTimeZoneId());
		values.put(TIMEZONE_NAME, record.getTimeZoneName());
		values.put(SHOW_ON_WIDGET, record.getShowOnWidget());

		// updating row
		int statusCode =  db.update(TABLE_FAVORITES, values, INDEX_FIELD + " = ?",
				new String[] { String.valueOf(record.getIndex()) });
		db.close();
		return statusCode;
	}

	// Updating the record stored at the given index
	public int updateTheRecordAtGivenId(FavoriteCityRecord record, int index) {
		// Matches on the index argument but writes record.getIndex() into recordindex, so it can
		// move a row: e.g. index 3 with a record holding 1 relabels that row as 1.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(INDEX_FIELD, record.getIndex());
		values.put(CITY_NAME_FIELD, record.getCityName());
		values.put(COUNTRY_NAME_FIELD, record.getCountryName());
		values.put(TIMEZONE_ID, record.getTimeZoneId());
		values.put(TIMEZONE_NAME, record.getTimeZoneName());
		values.put(SHOW_ON_WIDGET, record.getShowOnWidget());
		
		// updating row
		return db.update(TABLE_FAVORITES, values, INDEX_FIELD + " = ?",
				new String[] { String.valueOf(index) });
	}
	// Deleting single record
	public void deleteRecord(FavoriteCityRecord record) {
		// Removes every row at the record's position; later positions keep their numbers until
		// updateTableAfterDeletion runs.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FAVORITES, INDEX_FIELD + " = ?",
				new String[] { String.valueOf(record.getIndex()) });
		db.close();
	}
	
	// Deleting single record
		public void deleteRecord(int index) {
			// Same as above, but takes the position directly.
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_FAVORITES, INDEX_FIELD + " = ?",
					new String[] { String.valueOf(index) });
			db.close();
		}

	// Updating the table after a record is deleted
	public void updateTableAfterDeletion(int indexDeleted) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Must run after the delete: if it ran first, row 3 would become 2 and then be deleted
		// along with the old row 2. The int is concatenated into the SQL, so only a number can
		// appear there.
		db.execSQL("UPDATE " + TABLE_FAVORITES + " SET "
				+ INDEX_FIELD + " = " + INDEX_FIELD + "-1 WHERE "
				+ INDEX_FIELD + " >" + indexDeleted);
		db.close();
	}

	// Getting records Count
	public int getFavoritesCount() {
		// Fetches every row just to count them; returns 0 for an empty table.
		String countQuery = "SELECT  * FROM " + TABLE_FAVORITES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();

		// return count
		return count;
	}

	/**
	 * Matches the exact, case-sensitive city name through List.contains and ignores the country;
	 * any exception yields false.
	 */
	public boolean checkCityExists(String cityName) {
		boolean present = false;
		try {
			List<String> favouriteCities = new ArrayList<String>();
			// Select All Query
			String selectQuery = "SELECT " + CITY_NAME_FIELD + " FROM "
					+ TABLE_FAVORITES;

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					String favouriteCity = cursor.getString(0);
					// Adding city name to list
					favouriteCities.add(favouriteCity);
				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();

			if (favouriteCities.contains(cityName)) {
				present = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return present;
	}

}
