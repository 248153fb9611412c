/*
 * Stores the favorite cities list in one SQLite table, each row holding a position index, city and
 * country names, and a time zone id and name. Rows are found by the recordindex column rather than
 * a SQLite key, and the table has no uniqueness constraint, so callers must keep indexes
 * consistent themselves. After deleteRecord, updateTableAfterDeletion shifts every higher index
 * down by one to close the gap. Each method obtains the database from SQLiteOpenHelper and runs
 * one query or write. The widget flag is not stored, so records read back through getRecord and
 * getAllFavoriteCities carry 0 for it.
 */
package com.valtalia.bobsworldclock.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite database handler
 */
public class TimeZoneDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and with
     * it every saved favorite.
     */
    private static final int DATABASE_VERSION = 2;           // database version

    private static final String DATABASE_NAME = "favorite_cities_zones_list";    // database name

    /**
     * Table and column names are shared by every query below; getRecord and getAllFavoriteCities
     * read columns by position, so the column order in onCreate matters.
     */
    private static final String TABLE_FAVORITES = "favoritecityzones";

    private static final String INDEX_FIELD = "recordindex";

    private static final String CITY_NAME_FIELD = "city_name";

    private static final String COUNTRY_NAME_FIELD = "country_name";

    private static final String TIMEZONE_ID = "timezone_id";

    private static final String TIMEZONE_NAME = "timezone_name";

    //constructor
    public TimeZoneDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //The method that will construct the database table
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // Columns are created in the order index, city, country, zone id, zone name, and
            // positions 0 to 4 in the readers follow that order.
            String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + "(" + INDEX_FIELD
                    + " INTEGER," + CITY_NAME_FIELD + " TEXT," + COUNTRY_NAME_FIELD + " TEXT,"
                    + TIMEZONE_ID + " TEXT,"
                    + TIMEZONE_NAME + " TEXT )";

            db.execSQL(CREATE_FAVORITES_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {

            // No data is carried over: the table is dropped and rebuilt empty through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);

            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //method to insert favorite cities
    public void addFavorite(FavoriteCityRecord favoriteCity) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The index comes from the caller; with no constraint, a record whose index already
            // exists is added beside the old row rather than replacing it.
            values.put(INDEX_FIELD, favoriteCity.getIndex());
            values.put(CITY_NAME_FIELD, favoriteCity.getCityName());
            values.put(COUNTRY_NAME_FIELD, favoriteCity.getCountryName());
            values.put(TIMEZONE_ID, favoriteCity.getTimeZoneId());
            values.put(TIMEZONE_NAME, favoriteCity.getTimeZoneName());
            db.insert(TABLE_FAVORITES, null, values);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // method to get records from database based on index field
    public FavoriteCityRecord getRecord(int index) {

        SQLiteDatabase db = this.getReadableDatabase();
        // The index is bound as a ? argument, and the projection lists the five columns in the
        // order the constructor call below reads them.
        Cursor cursor = db.query(TABLE_FAVORITES, new String[]{INDEX_FIELD, CITY_NAME_FIELD,
                        COUNTRY_NAME_FIELD, TIMEZONE_ID, TIMEZONE_NAME}, INDEX_FIELD + "=?",
                new String[]{String.valueOf(index)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Positions 0 to 4 follow the projection above; the final constructor argument is fixed at
        // 0 because the table has no column for it.
        FavoriteCityRecord record = new FavoriteCityRecord(cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2), cursor.getString(3), cursor.getString(4), 0);

        cursor.close();
        db.close();

        return record;
    }

    //getting all records in the favorite cities database
    public List<FavoriteCityRecord> getAllFavoriteCities() {

        List<FavoriteCityRecord> favoriteCitiesList = new ArrayList<FavoriteCityRecord>();

        // SELECT * returns columns in creation order, which the getInt(0) to getString(4) reads
        // depend on.
        String selectQuery = "SELECT  * FROM " + TABLE_FAVORITES;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                FavoriteCityRecord record = new FavoriteCityRecord();
                record.setIndex(cursor.getInt(0));
                record.setCityName(cursor.getString(1));
                record.setCountryName(cursor.getString(2));
                record.setTimeZoneId(cursor.getString(3));
                record.setTimeZoneName(cursor.getString(4));
                record.setShowOnWidget(0);
                favoriteCitiesList.add(record);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return favoriteCitiesList;
    }

    //method to update record
    public int updateRecord(FavoriteCityRecord record) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(INDEX_FIELD, record.getIndex());
        values.put(CITY_NAME_FIELD, record.getCityName());
        values.put(COUNTRY_NAME_FIELD, record.getCountryName());
        values.put(TIMEZONE_ID, record.getTimeZoneId());
        values.put(TIMEZONE_NAME, record.getTimeZoneName());

        // updating row
        int statusCode = db.update(TABLE_FAVORITES, values, INDEX_FIELD + " = ?",
                new String[]{String.valueOf(record.getIndex())});

        db.close();

        return statusCode;

    }

    //method to update record at given id
    public int updateTheRecordAtGivenId(FavoriteCityRecord record, int id) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(INDEX_FIELD, record.getIndex());
        values.put(CITY_NAME_FIELD, record.getCityName());
        values.put(COUNTRY_NAME_FIELD, record.getCountryName());
        values.put(TIMEZONE_ID, record.getTimeZoneId());
        values.put(TIMEZONE_NAME, record.getTimeZoneName());

        // updating row
        return db.update(TABLE_FAVORITES, values, INDEX_FIELD + " = ?",
                new String[]{String.valueOf(id)});
    }

    //method to delete particular record in the favorite cities list
    public void deleteRecord(FavoriteCityRecord record) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row whose index equals the record's index is removed, whatever its other fields
        // hold.
        db.delete(TABLE_FAVORITES, INDEX_FIELD + " = ?",
                new String[]{String.valueOf(record.getIndex())});
        db.close();
    }

    //method to delete particular record in the favorite cities list
    public void deleteRecord(int index) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FAVORITES, INDEX_FIELD + " = ?",
                new String[]{String.valueOf(index)});
        db.close();
    }

    //method to update table after a record is deleted
    public void updateTableAfterDeletion(int index) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Closes the gap left by a deletion: with indexes 0 to 4, deleting 2 and then calling this
        // with 2 turns 3 into 2 and 4 into 3, leaving 0 to 3. The int is joined into the SQL
        // directly rather than bound.
        String query = "UPDATE " + TABLE_FAVORITES + " SET " + INDEX_FIELD + " = " + INDEX_FIELD + "-1 WHERE "
                + INDEX_FIELD + " >" + index;

        db.execSQL(query);
        db.close();
    }

    //method to get total number of favorite cities
    public int getFavoritesCount() {
        // The count is the number of rows returned, so rows sharing an index are each counted.
        String countQuery = "SELECT  * FROM " + TABLE_FAVORITES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();

        // return count
        return count;
    }

    // method to get time zone id from record index
    public String getTimeZoneId(int index) {

        String zoneId = null;

        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite treats table and column names case-insensitively, so the upper-case names here
        // refer to the same table and columns; the loop keeps the last matching row's zone id, and
        // null is returned when nothing matches.
        Cursor c = db.rawQuery("SELECT TIMEZONE_ID FROM FAVORITECITYZONES" + " WHERE RECORDINDEX" + "=" + index, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    new FavoriteCityRecord();
                    zoneId = c.getString(c.getColumnIndex(TIMEZONE_ID));
                } while (c.moveToNext());
            }
        }
        c.close();
        return zoneId;
    }

    //method to delete all records from the favorite cities table
    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row in the table.
        db.delete(TABLE_FAVORITES, null, null);
    }

    //method to check whether the specified city already exists in favorite cities list
    public boolean checkCityExists(String cityName) {

        // The result is true only for an exact, case-sensitive match, since List.contains compares
        // with String.equals; it stays false if the query throws.
        boolean cityPresent = false;
        List<String> favouriteCities = new ArrayList<String>();

        try {

            String selectQuery = "SELECT " + CITY_NAME_FIELD + " FROM " + TABLE_FAVORITES;

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {

                    favouriteCities.add(cursor.getString(0));

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
            if (favouriteCities.contains(cityName)) {
                cityPresent = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityPresent;

    }
}
