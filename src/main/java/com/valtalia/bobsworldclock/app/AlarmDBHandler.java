/*
 * Stores user-set alarms in one SQLite table on the device and converts each row to and from an
 * AnAlarmSetByUser object. The Android helper calls onCreate to build the table and onUpgrade to
 * drop and rebuild it. After that, the insert, query, update and delete methods each open the
 * database for their own call. Rows are found either by alarm_id or by row_index, a position
 * number the caller keeps gap-free by calling updateTableAfterDeletion after deleting by index.
 * Reads take columns by position, so the column order in onCreate and in every projection must
 * stay aligned. Most methods catch exceptions and only print them, which leaves a null, zero or
 * partial result.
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
 * Extends SQLiteOpenHelper, so the platform opens the named database on first use and runs
 * onCreate or onUpgrade according to DATABASE_VERSION.
 */
public class AlarmDBHandler extends SQLiteOpenHelper
{
	
	/**
	 * Raising this number makes the helper call onUpgrade on devices that already have the
	 * database, which drops the table, so every saved alarm is lost.
	 */
	private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "alarms_list";//database name in local device

    private static final String TABLE_ALARMS = "alarms";//table name

    /**
     * The table declares no key or unique constraint, so the database does not enforce this; an
     * update or delete by id affects every row that shares the id.
     */
    private static final String ALARM_ID="alarm_id";//alarm id which is unique for each alarm
    private static final String ALARM_HOURS="alarm_hours";//hours of time of alarm
    private static final String ALARM_MINUTES="alarm_minutes";//minutes of time of alarm
    private static final String ALARM_MILLIS="alarm_millis";//alarm time in millis, stored as text
    private static final String ALARM_MESSAGE="alarm_message";

    private static final String CITY_NAME = "city_name";
    /**
     * Stored as an INTEGER flag; getActiveAlarmCount counts the rows where it is 0.
     */
    private static final String ALARM_ON_OR_OFF="alarm_on_or_off";

    private static final String TIME_ZONE_ID="timezone_id";
    private static final String TIME_ZONE_NAME="timezone_name";


    private static final String ALARM_TONE="alarm_tone";//alarm tone which set by user
    private static final String ALERT_TYPE = "alarm_type";//alert type of the alarm
    private static final String ALARM_VOLUME = "alarm_volume";//alarm volume which set by user

    private static final String SNOOZE_REPEAT_COUNT = "snooze_repeat_count";//how many times the snooze repeats
    private static final String SNOOZE_DURATION="snooze_duration";//snooze duration
    private static final String SNOOZE_ON_OR_OFF="snooze_on_or_off";

    private static final String DAYS_REPEAT_ON_OR_OFF="days_repeat_on_or_off";//flag to enable repeating alarm



    /**
     * Seven per-weekday INTEGER flags, read back with getInt at positions 16 (Sunday) through 22
     * (Saturday).
     */
    private static final String SUNDAY_REPEAT="sunday_repeat";
    private static final String MONDAY_REPEAT="monday_repeat";
    private static final String TUESDAY_REPEAT="tuesday_repeat";
    private static final String WEDNESDAY_REPEAT="wednesday_repeat";
    private static final String THURSDAY_REPEAT="thursday_repeat";
	private static final String FRIDAY_REPEAT="friday_repeat";
    private static final String SATURDAY_REPEAT="saturday_repeat";
    //flags to enable or disable
    //for repeating alarm in which weekdays of the week
    private static final String DISMISS_METHOD = "dismiss_method";
    //strategy to dismiss , which set by user
    private static final String ROW_INDEX = "row_index";

	
	/**
	 * Passes a null cursor factory, so default cursors are used; the database file is only opened
	 * when a get...Database call is made.
	 */
	public AlarmDBHandler(Context context) 
	{
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }


	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// The column order here fixes the positions that getAllSavedAlarms reads through
			// SELECT *, indices 0 to 24, so adding or moving a column means updating those reads
			// and the explicit projections to match. Millis and volume are TEXT and are converted
			// back with Long.parseLong and Float.parseFloat when all alarms are read.
			String CREATE_ALARM_TABLE = "CREATE TABLE " + TABLE_ALARMS + "("
		                + ALARM_ID + " INTEGER,"
		                + ALARM_HOURS + " INTEGER,"
		                + ALARM_MINUTES + " INTEGER,"
		                + ALARM_MILLIS + " TEXT,"
		                + ALARM_MESSAGE + " TEXT,"

		                +CITY_NAME+" TEXT,"
		                +ALARM_ON_OR_OFF + " INTEGER,"
		                +TIME_ZONE_ID+" TEXT,"
		                +TIME_ZONE_NAME+" TEXT,"

		                +ALARM_TONE+" TEXT,"//alarm tone
		                +ALERT_TYPE+  " TEXT,"
		                +ALARM_VOLUME+" TEXT,"

		                +SNOOZE_REPEAT_COUNT+" INTEGER,"
		                +SNOOZE_DURATION+" INTEGER,"
		                +SNOOZE_ON_OR_OFF+ " INTEGER,"
		                +DAYS_REPEAT_ON_OR_OFF +" INTEGER,"

		                +SUNDAY_REPEAT+" INTEGER,"
		                +MONDAY_REPEAT+" INTEGER,"
		                +TUESDAY_REPEAT+" INTEGER,"
		                +WEDNESDAY_REPEAT+" INTEGER,"
		                +THURSDAY_REPEAT+" INTEGER,"//thursday
		                +FRIDAY_REPEAT+" INTEGER,"//friday
		                +SATURDAY_REPEAT+" INTEGER,"//saturday

		                +DISMISS_METHOD+" TEXT,"
		                +ROW_INDEX+" INTEGER"
		                +")";

			db.execSQL(CREATE_ALARM_TABLE);
		}
		catch(Exception exc)
		{
			// The failure is printed and not rethrown, so the helper still records the database as
			// created at the current version.
			exc.printStackTrace();
		}
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Ignores oldVersion and newVersion and discards all stored alarms instead of migrating
		// them; onCreate then rebuilds an empty table on the same handle.
		try
		{
				// Drop older table if existed
               db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARMS);

               // Create tables again
		       onCreate(db);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	// Adding new  entry
	void addAlarm(AnAlarmSetByUser an_alarm)
	{
		try
		{
				// Builds one ContentValues with all 25 columns and inserts it as a new row,
				// without checking for an existing alarm_id or row_index, so repeated calls with
				// the same alarm create duplicate rows.
				SQLiteDatabase db = this.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put(ALARM_ID,an_alarm.getAlarmId());
				values.put(ALARM_HOURS, an_alarm.getAlarmHours()); // alarm hour
				values.put(ALARM_MINUTES,an_alarm.getAlarmMinutes()); //  alarm minute
				// The long becomes its decimal text, for example 90000L becomes "90000", which
				// matches the TEXT column and the Long.parseLong used on read.
				values.put(ALARM_MILLIS,an_alarm.getAlarmMillis()+""); //  alarm set by user,as long
				values.put(ALARM_MESSAGE,an_alarm.getAlarmMessage());//     alarm message

				values.put(CITY_NAME,an_alarm.getCityName()); //  city name
				values.put(ALARM_ON_OR_OFF,an_alarm.getAlarmOnOffStatus());//     on or off flag

				values.put(TIME_ZONE_ID,an_alarm.getTimeZoneID());//time zone id
				values.put(TIME_ZONE_NAME,an_alarm.getTimeZoneName());//time zone name

				values.put(ALARM_TONE,an_alarm.getAlarmTone()); //  alarm tone(ringtone)
				values.put(ALERT_TYPE,an_alarm.getAlarmType());//   alarm type
				// Volume is stored as the float's string form, for example 0.5f becomes "0.5", and
				// Float.parseFloat turns that back into the same float.
				values.put(ALARM_VOLUME,an_alarm.getAlarmVolume()+""); // alarm volume
				values.put(SNOOZE_REPEAT_COUNT,an_alarm.getSnoozeRepeatCount()); //snooze repeating count
				values.put(SNOOZE_DURATION, an_alarm.getSnoozeInterval()); //snooze interval
				values.put(SNOOZE_ON_OR_OFF,an_alarm.getSnoozeOnOffStatus());//     snooze on or off flag


				values.put(SUNDAY_REPEAT, an_alarm.getSundayRepeatFlag());
				values.put(DAYS_REPEAT_ON_OR_OFF, an_alarm.getDaysRepeatOnOffStatus());//     days repeat on or off flag
				values.put(MONDAY_REPEAT, an_alarm.getMondayRepeatFlag());
				values.put(TUESDAY_REPEAT, an_alarm.getTuesdayRepeatFlag());
				values.put(WEDNESDAY_REPEAT,an_alarm.getWednesdayRepeatFlag());
				values.put(THURSDAY_REPEAT, an_alarm.getThursdayRepeatFlag());
				values.put(FRIDAY_REPEAT, an_alarm.getFridayRepeatFlag());
				values.put(SATURDAY_REPEAT, an_alarm.getSaturdayRepeatFlag());

				values.put(DISMISS_METHOD, an_alarm.getDismissMethod());// alarm dismiss method

				values.put(ROW_INDEX,an_alarm.getRowIndex());//   row index

				// Inserting Row
				db.insert(TABLE_ALARMS, null, values);
				db.close(); // Closing database connection
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}


	/**
	 * Fetches the row whose row_index equals rowIndex and builds the alarm from columns 0 to 24 by
	 * position. If no row matches, reading a column from a cursor with no current row throws, the
	 * catch prints it, and null is returned. If several rows share the index, only the first is
	 * used.
	 */
	AnAlarmSetByUser getRecord(int rowIndex)
	{
        SQLiteDatabase db = this.getReadableDatabase();
        // Stays null unless every column read and the construction succeed.
        AnAlarmSetByUser an_alarm = null;
        Cursor cursor = null;
        try
        {
			cursor = db.query(TABLE_ALARMS, new String[]
	                              {
					                 ALARM_ID,
		                             ALARM_HOURS,
		                             ALARM_MINUTES,
		                             ALARM_MILLIS,
		                             ALARM_MESSAGE,
		                             CITY_NAME,
		                             ALARM_ON_OR_OFF,
		                             TIME_ZONE_ID,
		                             TIME_ZONE_NAME,
		                             ALARM_TONE,
					                 ALERT_TYPE,
		                             ALARM_VOLUME,
					                 SNOOZE_REPEAT_COUNT,
					                 SNOOZE_DURATION,
					                 SNOOZE_ON_OR_OFF,
					                 DAYS_REPEAT_ON_OR_OFF,

					                 SUNDAY_REPEAT,
					                 MONDAY_REPEAT,
					                 TUESDAY_REPEAT,
					                 WEDNESDAY_REPEAT,
					                 THURSDAY_REPEAT,
					                 FRIDAY_REPEAT,
					                 SATURDAY_REPEAT,
					                 DISMISS_METHOD,
					                 ROW_INDEX
					                },
			                        ROW_INDEX + "=?",
			                        new String[] { String.valueOf(rowIndex) }, null, null, null, null);
			if (cursor != null&&cursor.moveToFirst())
			{
		        cursor.moveToFirst();
			}
	        // Arguments follow the projection order above: index 3 is the millis text, 11 the
	        // volume text, 23 the dismiss method and 24 the row index.
	        an_alarm = new AnAlarmSetByUser(cursor.getInt(0), cursor.getInt(1),
	                                        cursor.getInt(2), cursor.getString(3),
	                                        cursor.getString(4),cursor.getString(5),
	                                        cursor.getInt(6),cursor.getString(7),
	                                        cursor.getString(8),cursor.getString(9),
	                                        cursor.getString(10),cursor.getString(11),
	                                        cursor.getInt(12),cursor.getInt(13),
	                                        cursor.getInt(14),cursor.getInt(15),
	                                        cursor.getInt(16),cursor.getInt(17),
	                                        cursor.getInt(18),cursor.getInt(19),
	                                        cursor.getInt(20), cursor.getInt(21),
	                                        cursor.getInt(22), cursor.getString(23),
	                                        cursor.getInt(24));
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
        }
        finally
        {
        	// Runs on success and on failure, so the cursor and database are released even when no
        	// row was found.
        	if (cursor != null) cursor.close();
        	db.close();
        }
        return an_alarm;
    }
	
	
	
	/**
	 * Reads only six columns for the row at rowIndex into the smaller AnAlarmRecordToDelete. As in
	 * getRecord, a missing row causes a caught exception and a null result.
	 */
	AnAlarmRecordToDelete getRecordToDelete(int rowIndex)
	{
        SQLiteDatabase db = this.getReadableDatabase();
        AnAlarmRecordToDelete an_alarm = null;
        Cursor cursor = null;
        try
        {
				 cursor = db.query(TABLE_ALARMS, new String[]
				{
					ALARM_ID,
                    ALARM_HOURS,
                    ALARM_MINUTES,
                    ALARM_MESSAGE,
                    CITY_NAME,
                    ALARM_ON_OR_OFF
                },
                ROW_INDEX + "=?",
                new String[] { String.valueOf(rowIndex) }, null, null, null, null);
				if (cursor != null&&cursor.moveToFirst())
				{
	                cursor.moveToFirst();
				}
		        // Positions 0 to 5 follow this method's own projection, so index 3 here is the
		        // message, not the millis text it is in getRecord.
		        an_alarm = new AnAlarmRecordToDelete(cursor.getInt(0), cursor.getInt(1),
		                                        cursor.getInt(2), cursor.getString(3),
		                                        cursor.getString(4),cursor.getInt(5));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
			db.close();
		}
        return an_alarm;
    }
	
	
	// Getting All Alarms
	public List<AnAlarmSetByUser> getAllSavedAlarms()
	{
        // This list is returned even when an error occurs, so callers get an empty or partly
        // filled list rather than null.
        List<AnAlarmSetByUser> alarmList = new ArrayList<AnAlarmSetByUser>();
        try
        {
			// SELECT * returns the columns in the table order set in onCreate, which is what the
			// positional reads below rely on.
			String selectQuery = "SELECT  * FROM " + TABLE_ALARMS;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			// moveToFirst returns false on an empty table, so the loop is skipped and the list
			// stays empty.
			if (cursor.moveToFirst())
			{
			    do
			    {
			        // Built through the no-argument constructor and setters, unlike getRecord,
			        // which uses the positional constructor.
			        AnAlarmSetByUser alarm = new AnAlarmSetByUser();
			        
			        alarm.setAlarmId(cursor.getInt(0));
			        alarm.setAlarmHours(cursor.getInt(1));
			        alarm.setAlarmMinutes(cursor.getInt(2));
			        // A null or non-numeric millis text throws here. The catch then ends the loop,
			        // and the alarms read before that row are still returned.
			        alarm.setAlarmMillis(Long.parseLong(cursor.getString(3)));
			        alarm.setAlarmMessage(cursor.getString(4));
			        
			        alarm.setCityName(cursor.getString(5));
			        alarm.setAlarmOnOffStatus(cursor.getInt(6));// on or off flag
			        
			        String zoneID = cursor.getString(7);
			        String zoneName = cursor.getString(8);
			        
			        alarm.setTimeZoneID(zoneID);
			        alarm.setTimeZoneName(zoneName);
			        
			        alarm.setAlarmTone(cursor.getString(9));
			        alarm.setAlarmType(cursor.getString(10));
			        // The volume text is parsed the same way, so a null or malformed value here
			        // also stops the loop at this row.
			        alarm.setAlarmVolume(Float.parseFloat(cursor.getString(11)));
			        alarm.setSnoozeRepeatCount(cursor.getInt(12));
			        alarm.setsnoozeInterval(cursor.getInt(13));
			        alarm.setsnoozeOnOffStatus(cursor.getInt(14));// on or off flag
			        
			        alarm.setDaysRepeatOnOffStatus(cursor.getInt(15));// on or off flag
			        
			        alarm.setSundayRepeatFlag(cursor.getInt(16));// on or off flag

			        alarm.setMondayRepeatFlag(cursor.getInt(17));// on or off flag
			        alarm.setTuesdayRepeatFlag(cursor.getInt(18));// on or off flag
			        alarm.setWednesdayRepeatFlag(cursor.getInt(19));// on or off flag
			        alarm.setThursdayRepeatFlag(cursor.getInt(20));// on or off flag
			        alarm.setFridayRepeatFlag(cursor.getInt(21));// on or off flag
			        alarm.setSaturdayRepeatFlag(cursor.getInt(22));// on or off flag
			        
			        alarm.setDismissMethod(cursor.getString(23));
			        alarm.setRowIndex(cursor.getInt(24));
			        
			        alarmList.add(alarm);
			   }
			   while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		   }
		   catch(Exception exc)
		   {
			   exc.printStackTrace();
		   }
        return alarmList;
    }
	
	
	
	// Updating single record
	public int updateRecord(AnAlarmSetByUser an_alarm)
	{
        // Overwrites every column, including row_index, of each row whose alarm_id matches the
        // alarm's id, and returns how many rows changed; 0 means no row had that id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = null;
        try
        {
	        values = new ContentValues();
	        
	        values.put(ALARM_ID,an_alarm.getAlarmId());
			values.put(ALARM_HOURS, an_alarm.getAlarmHours()); // alarm hour
			values.put(ALARM_MINUTES,an_alarm.getAlarmMinutes()); //  alarm minute
			values.put(ALARM_MILLIS,an_alarm.getAlarmMillis()+""); //  alarm set by user,as long
			values.put(ALARM_MESSAGE,an_alarm.getAlarmMessage());//     alarm message
			
			values.put(CITY_NAME,an_alarm.getCityName()); //  city name
			values.put(ALARM_ON_OR_OFF,an_alarm.getAlarmOnOffStatus());//     on or off flag
			
			values.put(TIME_ZONE_ID,an_alarm.getTimeZoneID());//time zone id
			values.put(TIME_ZONE_NAME,an_alarm.getTimeZoneName());//time zone name
			
			values.put(ALARM_TONE,an_alarm.getAlarmTone()); //  alarm tone(ringtone)
			values.put(ALERT_TYPE,an_alarm.getAlarmType());//   alarm type
			values.put(ALARM_VOLUME,an_alarm.getAlarmVolume()+""); // alarm volume
			values.put(SNOOZE_REPEAT_COUNT,an_alarm.getSnoozeRepeatCount()); //snooze repeating count
			values.put(SNOOZE_DURATION, an_alarm.getSnoozeInterval()); //snooze interval
			values.put(SNOOZE_ON_OR_OFF,an_alarm.getSnoozeOnOffStatus());//     snooze on or off flag
			
			values.put(DAYS_REPEAT_ON_OR_OFF, an_alarm.getDaysRepeatOnOffStatus());//     days repeat on or off flag
			values.put(SUNDAY_REPEAT, an_alarm.getSundayRepeatFlag());
			
			values.put(MONDAY_REPEAT, an_alarm.getMondayRepeatFlag());
			values.put(TUESDAY_REPEAT, an_alarm.getTuesdayRepeatFlag());
			values.put(WEDNESDAY_REPEAT,an_alarm.getWednesdayRepeatFlag());
			values.put(THURSDAY_REPEAT, an_alarm.getThursdayRepeatFlag());
			values.put(FRIDAY_REPEAT, an_alarm.getFridayRepeatFlag());
			values.put(SATURDAY_REPEAT, an_alarm.getSaturdayRepeatFlag());
			
			values.put(DISMISS_METHOD, an_alarm.getDismissMethod());// alarm dismiss method
			values.put(ROW_INDEX,an_alarm.getRowIndex());//   row index
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
        }
        // updating row
        return db.update(TABLE_ALARMS, values, ALARM_ID + " = ?",
                new String[] { String.valueOf(an_alarm.getAlarmId()) });
    }


	/**
	 * Finds the target row by the rowIndex argument but writes the alarm's own getRowIndex() into
	 * row_index, so the two can differ. With rowIndex 2 and an alarm whose row index is 5, the row
	 * found at 2 ends up with row_index 5. Returns the number of rows changed, which is 0 when
	 * nothing is at rowIndex.
	 */
	public int updateTheRecordAtGivenId(AnAlarmSetByUser an_alarm,int rowIndex)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = null;
		try
		{
			values = new ContentValues();

			values.put(ALARM_ID,an_alarm.getAlarmId());
			values.put(ALARM_HOURS, an_alarm.getAlarmHours()); // alarm hour
			values.put(ALARM_MINUTES,an_alarm.getAlarmMinutes()); //  alarm minute
			values.put(ALARM_MILLIS,an_alarm.getAlarmMillis()+""); //  alarm set by user,as long
			values.put(ALARM_MESSAGE,an_alarm.getAlarmMessage());//     alarm message

			values.put(CITY_NAME,an_alarm.getCityName()); //  city name
			values.put(ALARM_ON_OR_OFF,an_alarm.getAlarmOnOffStatus());//     on or off flag

			values.put(TIME_ZONE_ID,an_alarm.getTimeZoneID());//time zone id
			values.put(TIME_ZONE_NAME,an_alarm.getTimeZoneName());//time zone name

			values.put(ALARM_TONE,an_alarm.getAlarmTone()); //  alarm tone(ringtone)
			values.put(ALERT_TYPE,an_alarm.getAlarmType());//   alarm type
			values.put(ALARM_VOLUME,an_alarm.getAlarmVolume()+""); // alarm volume
			values.put(SNOOZE_REPEAT_COUNT,an_alarm.getSnoozeRepeatCount()); //snooze repeating count
			values.put(SNOOZE_DURATION, an_alarm.getSnoozeInterval()); //snooze interval
			values.put(SNOOZE_ON_OR_OFF,an_alarm.getSnoozeOnOffStatus());//     snooze on or off flag

			values.put(DAYS_REPEAT_ON_OR_OFF, an_alarm.getDaysRepeatOnOffStatus());//     days repeat on or off flag
			values.put(SUNDAY_REPEAT, an_alarm.getSundayRepeatFlag());

			values.put(MONDAY_REPEAT, an_alarm.getMondayRepeatFlag());
			values.put(TUESDAY_REPEAT, an_alarm.getTuesdayRepeatFlag());
			values.put(WEDNESDAY_REPEAT,an_alarm.getWednesdayRepeatFlag());
			values.put(THURSDAY_REPEAT, an_alarm.getThursdayRepeatFlag());
			values.put(FRIDAY_REPEAT, an_alarm.getFridayRepeatFlag());
			values.put(SATURDAY_REPEAT, an_alarm.getSaturdayRepeatFlag());

			values.put(DISMISS_METHOD, an_alarm.getDismissMethod());// alarm dismiss method
			values.put(ROW_INDEX,an_alarm.getRowIndex());//   row index
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		// updating row
		return db.update(TABLE_ALARMS, values, ROW_INDEX + " = ?",
				new String[]{String.valueOf(rowIndex)});
	}


	
	// Deleting single record
	public void deleteRecord(AnAlarmSetByUser recordToDelete)
	{
		try
		{
				// Removes every row whose alarm_id equals the given alarm's id; only getAlarmId is
				// read from the object. The remaining rows keep their row_index values; shifting
				// them is left to updateTableAfterDeletion.
				SQLiteDatabase db = this.getWritableDatabase();
                db.delete(TABLE_ALARMS, ALARM_ID+ " = ?",
					new String[] { String.valueOf(recordToDelete.getAlarmId()) });// selection value is the alarm id
                db.close();
		}
	    catch(Exception exc)
	    {
			exc.printStackTrace();
		}
	}


	//delete the row on basis of row index
	public void deleteRecord(int rowIndex)
	{
		try
		{
			// Deletes by position; call updateTableAfterDeletion with the same index afterwards to
			// keep the indices gap-free. Calling it first would shift index 4 down onto 3, and
			// this delete of 3 would then remove both rows.
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_ALARMS, ROW_INDEX+ " = ?",
					new String[]{String.valueOf(rowIndex)});
			db.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}



	//update the table values as row index if a record is deleted
	// for example if the table has 5 records and we delete index 3 then indexes 4 and 5 become 3 and 4 respectively.
	public void updateTableAfterDeletion(int indexOfRecordDeleted)
	{
		// One UPDATE statement decrements row_index for every row above the deleted index; rows at
		// or below it are left unchanged. If the row at that index still exists when this runs,
		// the row above it moves onto the same index.
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			db.execSQL("UPDATE "+TABLE_ALARMS+" SET "+ROW_INDEX+" = "+ROW_INDEX+"-1"+" WHERE "+ROW_INDEX+" >"+indexOfRecordDeleted);
			db.close();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	
	/**
	 * Counts rows by running SELECT * and taking getCount; 0 is returned both for an empty table
	 * and when the query fails.
	 */
	public int getAlarmsCount()
	{
        int count = 0;
        try
        {
			String countQuery = "SELECT  * FROM " + TABLE_ALARMS;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(countQuery, null);
			count = cursor.getCount();
			cursor.close();
			db.close();
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
        }
        return count;
    }


	/**
	 * Counts only the rows whose alarm_on_or_off flag is 0, so the result depends on which value
	 * callers store for that state; the selected columns themselves are never read.
	 */
	public int getActiveAlarmCount()
	{
		int count = 0;
		try
		{
			String countQuery = "SELECT  "+ROW_INDEX+","+ALARM_ON_OR_OFF+" FROM " + TABLE_ALARMS+" WHERE "+ALARM_ON_OR_OFF+"=0";
             SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(countQuery, null);
			count = cursor.getCount();
			cursor.close();
			db.close();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return count;
	}


	/**
	 * Returns true when at least one row has this alarm_id; duplicate ids still just give true.
	 * There is no try block here, so a database error reaches the caller.
	 */
	boolean isAnAlarmExistingWithThisAlarmId(int alarmId)
	{
		boolean isExisting = false;
		String countQuery = "SELECT  "+ALARM_ID+" FROM " + TABLE_ALARMS+" WHERE "+ALARM_ID+"="+alarmId;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		if(count>0)
		{
			isExisting =true;
		}
		return isExisting;
	}


	// To get the alarm id stored at a given row index
		int getAlarmIdAtAnIndex(int indexToQueryOn)
		{
       // Returns the alarm_id of the first row at the given row_index. Because 0 is also the
       // starting value, a stored id of 0 cannot be told apart from a missing row.
       int alarmId =0;
		String countQuery = "SELECT  "+ALARM_ID+" FROM " + TABLE_ALARMS+" WHERE "+ROW_INDEX+"="+indexToQueryOn;

		 SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		 // With no row at this index the id stays 0.
		 if (cursor != null&&cursor.moveToFirst())
		 {
			 alarmId=cursor.getInt(0);
		 }
		cursor.close();
		db.close();
		 return alarmId;
	}


	/**
	 * Uses the same projection and positional mapping as getRecord, but selects the row by
	 * alarm_id. A missing id gives null after the printed exception, and with duplicate ids the
	 * first row returned by the query is used.
	 */
	AnAlarmSetByUser getRecordAtAnAlarmID(int alarmId)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		AnAlarmSetByUser an_alarm = null;
		Cursor cursor = null;
		try
		{
			cursor = db.query(TABLE_ALARMS, new String[]
							{
									ALARM_ID,
									ALARM_HOURS,
									ALARM_MINUTES,
									ALARM_MILLIS,
									ALARM_MESSAGE,
									CITY_NAME,
									ALARM_ON_OR_OFF,
									TIME_ZONE_ID,
									TIME_ZONE_NAME,
									ALARM_TONE,
									ALERT_TYPE,
									ALARM_VOLUME,
									SNOOZE_REPEAT_COUNT,
									SNOOZE_DURATION,
									SNOOZE_ON_OR_OFF,
									DAYS_REPEAT_ON_OR_OFF,

									SUNDAY_REPEAT,
									MONDAY_REPEAT,
									TUESDAY_REPEAT,
									WEDNESDAY_REPEAT,
									THURSDAY_REPEAT,
									FRIDAY_REPEAT,
									SATURDAY_REPEAT,
									DISMISS_METHOD,
									ROW_INDEX
							},
							ALARM_ID + "=?",
							new String[] { String.valueOf(alarmId) }, null, null, null, null);
			if (cursor != null&&cursor.moveToFirst())
			{
				cursor.moveToFirst();
			}
			// Keep this argument list in step with getRecord's, because both depend on the same
			// 25-column projection order.
			an_alarm = new AnAlarmSetByUser(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getString(3),
					cursor.getString(4),cursor.getString(5),
					cursor.getInt(6),cursor.getString(7),
					cursor.getString(8),cursor.getString(9),
					cursor.getString(10),cursor.getString(11),
					cursor.getInt(12),cursor.getInt(13),
					cursor.getInt(14),cursor.getInt(15),
					cursor.getInt(16),cursor.getInt(17),
					cursor.getInt(18),cursor.getInt(19),
					cursor.getInt(20), cursor.getInt(21),
					cursor.getInt(22), cursor.getString(23),
					cursor.getInt(24));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
			db.close();
		}
		return an_alarm;
	}






	}
