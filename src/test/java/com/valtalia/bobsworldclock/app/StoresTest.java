/*
 * Checks three stores against Robolectric's application context: the favourite cities, the
 * converter's separate list of zones, and the alarms. Favourites and zones are addressed by row
 * index, and each deletion is followed by updateTableAfterDeletion so later rows close the gap.
 * Alarms can be read either by row or by alarm id.
 */
package com.valtalia.bobsworldclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a Paris alarm with fixed settings; only id, time, on/off status and row index vary,
	 * and the row index is where getRecord finds the record.
	 */
	static AnAlarmSetByUser alarm(int id, int hours, int minutes, int onOff, int rowIndex) {
		return new AnAlarmSetByUser(id, hours, minutes, "0", "Wake up", "Paris,France", onOff, "Europe/Paris",
				"Central European Time", "cocktone", "Ring Only", "0.6", 2, 5, 0, 1, 1, 1, 1, 1, 1, 1, 1,
				"Tap on Dismiss Button", rowIndex);
	}

	@Test
	public void favouritesAreAddedMovedAndDeletedWithTheGapClosed() {
		DatabaseHandler db = new DatabaseHandler(context);
		db.addFavorite(new FavoriteCityRecord(1, "Paris", "France", "Europe/Paris", "CET", 0));
		db.addFavorite(new FavoriteCityRecord(2, "Tokyo", "Japan", "Asia/Tokyo", "JST", 1));
		db.addFavorite(new FavoriteCityRecord(3, "Lima", "Peru", "America/Lima", "PET", 0));
		assertEquals(3, db.getFavoritesCount());
		FavoriteCityRecord tokyo = db.getRecord(2);
		assertEquals("Tokyo", tokyo.getCityName());
		assertEquals("Japan", tokyo.getCountryName());
		assertEquals("Asia/Tokyo", tokyo.getTimeZoneId());
		assertEquals("JST", tokyo.getTimeZoneName());
		assertEquals(1, tokyo.getShowOnWidget());
		assertTrue(db.checkCityExists("Lima"));
		// City lookup is case-sensitive.
		assertFalse(db.checkCityExists("lima"));

		// A move swaps the data of two rows; each row keeps its index.
		FavoriteCityRecord lima = db.getRecord(3);
		FavoriteCityRecord paris = db.getRecord(1);
		lima.setIndex(1);
		paris.setIndex(3);
		// Writing Lima into row 1 and Paris into row 3 swaps them, while Tokyo's row 2 is
		// untouched.
		db.updateTheRecordAtGivenId(lima, 1);
		db.updateTheRecordAtGivenId(paris, 3);
		assertEquals("Lima", db.getRecord(1).getCityName());
		assertEquals("Paris", db.getRecord(3).getCityName());

		db.deleteRecord(2);
		// Deleting row 2 leaves a hole until updateTableAfterDeletion(2) moves each later row down
		// by one, so Paris goes from row 3 to row 2.
		db.updateTableAfterDeletion(2);
		assertEquals(2, db.getFavoritesCount());
		assertEquals("Paris", db.getRecord(2).getCityName());
		assertFalse(db.checkCityExists("Tokyo"));
	}

	@Test
	public void converterListKeepsItsOwnRows() {
		TimeZoneDatabaseHandler zones = new TimeZoneDatabaseHandler(context);
		zones.addFavorite(new FavoriteCityRecord(1, "My Time", "UTC", "UTC", " ", 0));
		// The columns are reused here: the zone id stands where a city name would, and the offset
		// text where a country would.
		zones.addFavorite(new FavoriteCityRecord(2, "Asia/Kolkata", "GMT +05:30", "Asia/Kolkata", "India", 0));
		assertEquals(2, zones.getFavoritesCount());
		assertEquals("Asia/Kolkata", zones.getRecord(2).getTimeZoneId());
		assertTrue(zones.checkCityExists("Asia/Kolkata"));
		// Adding zones leaves the favourites count at 0, so the two handlers keep separate rows.
		assertEquals(0, new DatabaseHandler(context).getFavoritesCount());

		zones.deleteRecord(1);
		zones.updateTableAfterDeletion(1);
		assertEquals("Asia/Kolkata", zones.getRecord(1).getCityName());
	}

	@Test
	public void alarmsAreFoundByRowAndByIdAndSwitchedOff() {
		AlarmDBHandler db = new AlarmDBHandler(context);
		db.addAlarm(alarm(1, 7, 30, 0, 1));
		db.addAlarm(alarm(53, 21, 5, 0, 2));
		assertEquals(2, db.getAlarmsCount());
		AnAlarmSetByUser second = db.getRecord(2);
		assertEquals(53, second.getAlarmId());
		assertEquals(21, second.getAlarmHours());
		assertEquals(5, second.getAlarmMinutes());
		assertEquals("Europe/Paris", second.getTimeZoneID());
		// Row 2 holds id 53, so the row and id lookups give different keys for the same record.
		assertEquals(2, db.getRecordAtAnAlarmID(53).getRowIndex());
		// Past the last row, getRecord gives null and getAlarmIdAtAnIndex gives 0.
		assertNull(db.getRecord(3));
		assertEquals(53, db.getAlarmIdAtAnIndex(2));
		assertEquals(0, db.getAlarmIdAtAnIndex(3));

		second.setAlarmOnOffStatus(1);
		// Switching off rewrites the whole of row 2 with status 1; row 1 keeps 0.
		db.updateTheRecordAtGivenId(second, 2);
		assertEquals(1, db.getRecordAtAnAlarmID(53).getAlarmOnOffStatus());
		assertEquals(0, db.getRecord(1).getAlarmOnOffStatus());

		// Row 1 and alarm id 1 are the same record here.
		db.deleteRecord(1);
		assertEquals(1, db.getAlarmsCount());
		assertNull(db.getRecordAtAnAlarmID(1));
		// The record itself names the row to delete by its alarm id.
		db.deleteRecord(db.getRecordAtAnAlarmID(53));
		assertEquals(0, db.getAlarmsCount());
	}
}
