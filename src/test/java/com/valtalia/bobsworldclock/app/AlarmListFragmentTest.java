/*
 * Drives the alarm page of LauncherActivity under Robolectric. Tests store alarms through
 * AlarmDBHandler, set AlarmManager entries the way the list's switch does, open the launcher on
 * page 2, and then act on rows, menus and dialogs. They check the database rows, the shadow
 * AlarmManager's entries and the intents that were started. Entries are found by their
 * PendingIntent request code: the assertions expect ten times the alarm id for a one-time alarm,
 * plus the Joda day number for each weekly day, so alarm 1 on Monday and Wednesday gives 11 and
 * 13.
 */
package com.valtalia.bobsworldclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valtalia.bobsworldclockWidget.R;

/** The alarm page's jobs, and the helpers the other alarm tests share. */
@RunWith(RobolectricTestRunner.class)
public class AlarmListFragmentTest {

	/**
	 * The single Application that the stores, the AlarmManager and the started-activity queue all
	 * share, so every helper sees the same state.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A one-time alarm in Tokyo (no summer time), snooze on: 5 minutes, 2 times. */
	static AnAlarmSetByUser tokyo(int id, int hours, int minutes, int onOff, int rowIndex) {
		// Only the place fields change; every other value, including the snooze settings, comes
		// from StoresTest.alarm.
		AnAlarmSetByUser alarm = StoresTest.alarm(id, hours, minutes, onOff, rowIndex);
		alarm.setCityName("Tokyo,Japan");
		alarm.setTimeZoneID("Asia/Tokyo");
		alarm.setTimeZoneName("Japan Standard Time");
		return alarm;
	}

	/**
	 * Alarms are added in argument order, so the first argument becomes row 1. The handler is
	 * returned open so the test can read rows after the UI changes them.
	 */
	static AlarmDBHandler store(AnAlarmSetByUser... alarms) {
		AlarmDBHandler db = new AlarmDBHandler(app());
		for (AnAlarmSetByUser alarm : alarms)
			db.addAlarm(alarm);
		return db;
	}

	/** Sets the entries of the alarm at this list position as its switch on the list does. */
	static void enable(int position) {
		// An empty list is enough here, as in ResetAllAlarms, which also passes i for record i +
		// 1; so enable(0) sets the alarm that was stored first.
		new AlarmListAdapter(app(), new ArrayList<AnAlarmSetByUser>()).enableAlarm(position);
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	/** The AlarmManager entry whose PendingIntent has this request code, or null. */
	static ScheduledAlarm entry(int requestCode) {
		// Scans every scheduled entry in order; if two entries shared a request code, the first
		// one found would be returned.
		for (ScheduledAlarm entry : shadowOf(alarmManager()).getScheduledAlarms())
			if (shadowOf(entry.operation).getRequestCode() == requestCode)
				return entry;
		return null;
	}

	/** The minute of the entry's first ring in the zone, the minute RingAlarm checks. */
	static DateTime ringTime(ScheduledAlarm entry, String zone) {
		// Seconds and milliseconds are zeroed so comparisons work by the minute: a trigger at
		// 06:45:30 gives 06:45:00.
		return new DateTime(entry.getTriggerAtMs(), DateTimeZone.forID(zone)).withSecondOfMinute(0).withMillisOfSecond(0);
	}

	/** Lets Robolectric's MediaPlayer open any tone: the built-in one or a picked one. */
	static void playableTones() {
		// Gives every data source a default MediaInfo, so that setting a tone on Robolectric's
		// MediaPlayer does not fail.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** AlarmManager fires the entry while the clock reads clockMillis; RingAlarm starts from its PendingIntent. */
	static RingAlarm fire(ScheduledAlarm entry, long clockMillis) {
		playableTones();
		// Fixing Joda's clock at clockMillis makes RingAlarm see that moment as now; the @After
		// method puts the system clock back.
		DateTimeUtils.setCurrentMillisFixed(clockMillis);
		shadowOf(alarmManager()).fireAlarm(entry);
		// fireAlarm sends the entry's PendingIntent. The activity it started is taken from the
		// application's queue and built with that same intent, so its extras reach RingAlarm.
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(RingAlarm.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(RingAlarm.class, started).setup().get();
	}

	static LauncherActivity launchAlarmPage() {
		// Extra 2 selects the alarm page, and AppRun.settle runs before any row is read.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
				new Intent().putExtra("fragmentonfocus", 2)).setup().get();
		AppRun.settle();
		return launcher;
	}

	static AlarmListFragment alarmPage(LauncherActivity launcher) {
		// The launcher keeps every page attached, so the alarm page is among the fragment
		// manager's fragments whichever page is shown; the result is null when it is not found.
		for (Fragment page : launcher.getSupportFragmentManager().getFragments())
			if (page instanceof AlarmListFragment)
				return (AlarmListFragment) page;
		return null;
	}

	static View row(LauncherActivity launcher, int position) {
		ListView list = alarmPage(launcher).getListView();
		// rowsText runs on the list before getChildAt, which counts only the row views the list
		// has created.
		AppRun.rowsText(list);
		return list.getChildAt(position);
	}

	/** Taps the item with this title in a menu or dialog list. */
	static void tapItem(ListView items, String title) {
		// Compares each item's toString with the title and clicks every match. When nothing
		// matches, nothing is clicked and no assertion fails here, so the caller's later checks
		// must catch a missing item.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (title.equals(items.getAdapter().getItem(i).toString()))
				items.performItemClick(null, i, i);
		AppRun.settle();
	}

	static void longPress(View row, String title) {
		row.performLongClick();
		// The long press opens the row's menu as an AlertDialog, taken as the latest dialog, and
		// its list is tapped by title.
		tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), title);
	}

	static void threeDotMenu(LauncherActivity launcher, String title) {
		// The three-dot button opens a popup whose content view is a ListView, which tapItem then
		// searches by title.
		alarmPage(launcher).getView().findViewById(R.id.threeDotMenuAlarms).performClick();
		tapItem((ListView) shadowOf(app()).getLatestPopupWindow().getContentView(), title);
	}

	/** Taps the view that holds a TextView with this label, as a finger on that label would. */
	static void tapLabel(View root, String label) {
		// Recursive: when a TextView's text equals the label, its parent group gets the click
		// rather than the TextView. The loop also keeps going through the remaining children, so
		// every match is clicked.
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof TextView && label.equals(((TextView) child).getText().toString()))
					group.performClick();
				else
					tapLabel(child, label);
			}
		}
	}

	static int iconOf(View row) {
		// Gives the resource id that the row's image drawable was created from, so tests can
		// compare it with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.alarmimage)).getDrawable()).getCreatedFromResId();
	}

	@After
	public void systemClock() {
		// fire() leaves Joda's clock fixed; resetting it after each test keeps the next test on
		// system time.
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void eachAlarmShowsItsPlaceMessageTimeZoneDaysAndState() {
		// Alarm 1 is stored on (0) and its expected row lists all seven days; alarm 2 is stored
		// off (1) and is weekly on Monday and Sunday.
		store(StoresTest.alarm(1, 7, 30, 0, 1), onDays(StoresTest.alarm(2, 21, 5, 1, 2), 1, 7));
		LauncherActivity launcher = launchAlarmPage();
		String rows = AppRun.rowsText(alarmPage(launcher).getListView());
		assertTrue(rows, rows.contains("07:30 AM Paris France Wake up Sun Mon Tue Wed Thu Fri Sat Central European Time"));
		assertTrue(rows, rows.contains("09:05 PM Paris"));
		assertEquals(R.drawable.alarm_active, iconOf(row(launcher, 0)));
		View second = row(launcher, 1);
		assertEquals(R.drawable.alarminactive, iconOf(second));
		assertEquals(0xffe80000, ((TextView) second.findViewById(R.id.sun)).getCurrentTextColor());
		assertEquals(0xff08a5f1, ((TextView) second.findViewById(R.id.mon)).getCurrentTextColor());
		assertEquals(0xffc8c8c8, ((TextView) row(launcher, 0).findViewById(R.id.sun)).getCurrentTextColor());

		// Setting "timeformatset" to 24 in "app settings" and opening the page again turns 09:05
		// PM into 21:05.
		app().getSharedPreferences("app settings", Context.MODE_PRIVATE).edit().putInt("timeformatset", 24).commit();
		rows = AppRun.rowsText(alarmPage(launchAlarmPage()).getListView());
		assertTrue(rows, rows.contains("21:05 Paris"));
	}

	/** Makes the alarm weekly on these days (Joda numbers, 1 = Monday). */
	static AnAlarmSetByUser onDays(AnAlarmSetByUser alarm, int... days) {
		// In this model 0 turns a flag on, as 0 also means an alarm is on. This helper acts only
		// on days 1, 3 and 7 and ignores any other number.
		alarm.setDaysRepeatOnOffStatus(0);
		for (int day : days) {
			if (day == 1) alarm.setMondayRepeatFlag(0);
			if (day == 3) alarm.setWednesdayRepeatFlag(0);
			if (day == 7) alarm.setSundayRepeatFlag(0);
		}
		return alarm;
	}

	@Test
	public void aTapOrTheLongPressMenuEditsTheAlarmInItsRow() {
		AlarmDBHandler db = store(tokyo(1, 7, 30, 0, 1), tokyo(2, 8, 30, 0, 2));
		LauncherActivity launcher = launchAlarmPage();
		ListView list = alarmPage(launcher).getListView();
		// Position 1 is the second row, alarm 2. Both the tap and the "Edit alarm" item start
		// SetAlarmActivity with mode 1 and alarmindex 2, the row's 1-based number.
		list.performItemClick(row(launcher, 1), 1, 1);
		Intent tapped = shadowOf(launcher).getNextStartedActivity();
		longPress(row(launcher, 1), "Edit alarm");
		Intent pressed = shadowOf(launcher).getNextStartedActivity();
		for (Intent edit : new Intent[] { tapped, pressed }) {
			assertEquals(SetAlarmActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(1, edit.getIntExtra("mode", 0));
			assertEquals(2, edit.getIntExtra("alarmindex", 0));
		}

		SetAlarmActivity edit = Robolectric.buildActivity(SetAlarmActivity.class, pressed).setup().get();
		assertEquals("Tokyo", ((TextView) edit.findViewById(R.id.selectedcityname)).getText().toString());
		assertEquals("5 minutes, 2 times", ((TextView) edit.findViewById(R.id.snoozevalue)).getText().toString());
		// Taps that Cancel dropped are not kept: opening the snooze settings again and saving
		// them as shown keeps the saved choice.
		edit.findViewById(R.id.snoozevaluearea).performClick();
		Dialog cancelled = ShadowDialog.getLatestDialog();
		cancelled.findViewById(R.id.thirtyminutesarea).performClick();
		cancelled.findViewById(R.id.tentimesarea).performClick();
		cancelled.findViewById(R.id.cancel).performClick();
		edit.findViewById(R.id.snoozevaluearea).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		assertEquals("5 minutes, 2 times", ((TextView) edit.findViewById(R.id.snoozevalue)).getText().toString());
		TimePicker picker = (TimePicker) edit.findViewById(R.id.timepicker);
		// The entered 10:15 is later checked in three places: stored row 2 gets it, row 1 keeps 7,
		// and entry 20 rings at minute 10 * 60 + 15 = 615 of the Tokyo day with alarmid 2.
		picker.setCurrentHour(10);
		picker.setCurrentMinute(15);
		edit.findViewById(R.id.savearea).performClick();
		assertTrue(edit.isFinishing());

		AnAlarmSetByUser saved = db.getRecord(2);
		assertEquals(2, saved.getAlarmId());
		assertEquals(10, saved.getAlarmHours());
		assertEquals(15, saved.getAlarmMinutes());
		assertEquals(5, saved.getSnoozeInterval());
		assertEquals(2, saved.getSnoozeRepeatCount());
		assertEquals(7, db.getRecord(1).getAlarmHours());
		assertEquals(10 * 60 + 15, ringTime(entry(20), "Asia/Tokyo").getMinuteOfDay());
		assertEquals(2, shadowOf(entry(20).operation).getSavedIntent().getIntExtra("alarmid", 0));

		// The result reaches the favourites page, which handled the menu: it opens the alarm page again.
		shadowOf(launcher).receiveResult(pressed, 5, null);
		Intent again = shadowOf(launcher).getNextStartedActivity();
		assertEquals(2, again.getIntExtra("fragmentonfocus", 0));
		LauncherActivity reopened = Robolectric.buildActivity(LauncherActivity.class, again).setup().get();
		assertTrue(AppRun.rowsText(alarmPage(reopened).getListView()).contains("10:15 AM Tokyo"));
	}

	@Test
	public void theIconSwitchesAnAlarmOffAndOnWithItsEntries() {
		AlarmDBHandler db = store(onDays(tokyo(1, 6, 45, 0, 1), 1, 3));
		// enable(0) first gives the switch two entries to cancel, one for each weekly day.
		enable(0);
		assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());
		LauncherActivity launcher = launchAlarmPage();

		row(launcher, 0).findViewById(R.id.alarmimage).performClick();
		assertEquals(1, db.getRecord(1).getAlarmOnOffStatus());
		assertEquals(R.drawable.alarminactive, iconOf(row(launcher, 0)));
		assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

		row(launcher, 0).findViewById(R.id.alarmimage).performClick();
		assertEquals(0, db.getRecord(1).getAlarmOnOffStatus());
		assertEquals(R.drawable.alarm_active, iconOf(row(launcher, 0)));
		assertEquals(2, shadowOf(alarmManager()).getScheduledAlarms().size());
		// A weekly entry repeats every 7 * INTERVAL_DAY, 604800000 ms. Entry 11 rings on Monday
		// (Joda 1) and entry 13 on Wednesday (3), both in the 06:00 hour in Tokyo.
		assertEquals(AlarmManager.INTERVAL_DAY * 7, entry(11).getIntervalMs());
		assertEquals(1, ringTime(entry(11), "Asia/Tokyo").getDayOfWeek());
		assertEquals(3, ringTime(entry(13), "Asia/Tokyo").getDayOfWeek());
		assertEquals(6, ringTime(entry(13), "Asia/Tokyo").getHourOfDay());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
	}

	@Test
	public void theLongPressDeletesAnAlarmAndTheNextOneStillRings() {
		AlarmDBHandler db = store(tokyo(1, 7, 30, 0, 1), tokyo(2, 8, 30, 0, 2));
		enable(0);
		enable(1);
		LauncherActivity launcher = launchAlarmPage();
		// Deleting row 0 should remove its entry 10, set "alarmFragmentToBeDisplayed" and start
		// LauncherActivity again, which the next assertions check.
		longPress(row(launcher, 0), "Delete alarm");

		assertEquals(1, db.getAlarmsCount());
		assertNull(entry(10));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("alarmFragmentToBeDisplayed", false));
		assertEquals(LauncherActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// The 08:30 alarm moves to row 1 and keeps id 2, so the entry set under that id still rings it.
		assertEquals(2, db.getRecord(1).getAlarmId());
		ScheduledAlarm left = entry(20);
		// Fired at exactly its own trigger time, RingAlarm stays open instead of finishing, and it
		// holds the 08:30 alarm.
		RingAlarm ring = fire(left, left.getTriggerAtMs());
		assertFalse(ring.isFinishing());
		assertEquals(8, ring.currentAlarm.getAlarmHours());
	}

	@Test
	public void theThreeDotMenuOpensSettingsShareRateAndPrivacy() {
		LauncherActivity launcher = launchAlarmPage();
		// With no alarm, "Delete alarms" is greyed and opens nothing.
		threeDotMenu(launcher, "Delete alarms");
		assertNull(shadowOf(launcher).getNextStartedActivity());
		threeDotMenu(launcher, "Settings");
		assertEquals(AppSettings.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		threeDotMenu(launcher, "Share app");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// settle lets the dialog's click finish before the chooser intent is taken from the queue.
		AppRun.settle();
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app().getString(R.string.defaultTextForShareOption), share.getStringExtra(Intent.EXTRA_TEXT));

		threeDotMenu(launcher, "Rate app");
		// "Rate app" opens the store page for the app's package as a market: link.
		assertEquals("market://details?id=com.valtalia.bobsworldclockWidget", shadowOf(launcher).getNextStartedActivity().getDataString());
		threeDotMenu(launcher, "Privacy policy");
		Intent privacy = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://vendor.example/app-privacy-policy/", privacy.getDataString());
	}
}
