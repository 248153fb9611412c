/*
 * Drives the alarm editor end to end under Robolectric. Static helpers tap the city, time, choice,
 * snooze and math dialogs the way a user would. The tests then read back the stored record, the
 * entries scheduled with the shadow AlarmManager and the ring screen those entries open. Lookups
 * such as entry, fire and ringTime come from AlarmListFragmentTest, so all three tests share its
 * view of scheduling. In the stored records 0 marks a switch or chosen day that is on and 1 one
 * that is off, as the snooze, repeat and day assertions show. The After method puts Joda back on
 * the system clock after each test.
 */
package com.valtalia.bobsworldclock.app;

import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.alarmPage;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.entry;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.fire;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.ringTime;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.tapItem;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.tapLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmActivityTest {

	@After
	public void systemClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	/**
	 * Opens the city dialog, types the search and picks the first row of the filtered list, so the
	 * search must put the wanted city first.
	 */
	static void chooseCity(SetAlarmActivity set, String search) {
		set.findViewById(R.id.setcityarea).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		((EditText) cities.findViewById(R.id.searchcity)).setText(search);
		// The list is clicked only after settle, so the row taken is the first one for this
		// search.
		AppRun.settle();
		((ListView) cities.findViewById(R.id.citylist)).performItemClick(null, 0, 0);
	}

	/**
	 * The picker takes 24-hour values in the chosen city's local time, since the saved alarm rings
	 * in that city's zone.
	 */
	static void setTime(SetAlarmActivity set, int hours, int minutes) {
		TimePicker picker = (TimePicker) set.findViewById(R.id.timepicker);
		picker.setCurrentHour(hours);
		picker.setCurrentMinute(minutes);
	}

	/**
	 * Opens a single-choice list dialog from the given area, ticks the row whose label is choice
	 * and confirms with the positive button; settle then lets the page take the choice in.
	 */
	static void choose(SetAlarmActivity set, int area, String choice) {
		set.findViewById(area).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		tapItem(dialog.getListView(), choice);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.settle();
	}

	/**
	 * Turns snooze on with its checkbox, then in the snooze dialog taps one duration area and one
	 * count area, both given by view id, and saves.
	 */
	static void snooze(SetAlarmActivity set, int duration, int count) {
		set.findViewById(R.id.snoozecheckbox).performClick();
		set.findViewById(R.id.snoozevaluearea).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(duration).performClick();
		dialog.findViewById(count).performClick();
		dialog.findViewById(R.id.save).performClick();
	}

	/** Reads the sum, then taps the answer on the keypad by its labels. */
	static void solve(Dialog math) {
		// The question must read as three space-separated parts, such as "7 - 9", giving a = 7,
		// the operator and b = 9.
		String[] sum = ((TextView) math.findViewById(R.id.question)).getText().toString().split(" ");
		int a = Integer.parseInt(sum[0]), b = Integer.parseInt(sum[2]);
		// Any operator other than + or - is taken as multiplication; for "7 - 9" the answer is -2,
		// so the keys tapped are "-" then "2".
		int answer = sum[1].equals("+") ? a + b : sum[1].equals("-") ? a - b : a * b;
		for (char key : String.valueOf(answer).toCharArray())
			tapLabel(math.findViewById(android.R.id.content), String.valueOf(key));
		// Checks that the answer box echoes the taps before OK is pressed, so a missed key fails
		// here and not as a wrong answer.
		assertEquals(String.valueOf(answer), ((EditText) math.findViewById(R.id.answer_box)).getText().toString());
		math.findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void anAlarmForTokyoTwoMinutesAheadRingsSnoozesAndIsDismissedBySolvingTheSum() {
		// The editor is started with the very intent the add button fired, so that intent can
		// later be handed back to the launcher as a result.
		LauncherActivity launcher = AlarmListFragmentTest.launchAlarmPage();
		alarmPage(launcher).getView().findViewById(R.id.add_alarm_button).performClick();
		Intent add = shadowOf(launcher).getNextStartedActivity();
		SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, add).setup().get();
		chooseCity(set, "Tokyo");
		snooze(set, R.id.fiveminutesarea, R.id.twotimesarea);
		choose(set, R.id.dismiss_method_area, "Solve a Math Problem");
		// Waits out the last two seconds of a minute: the ring time is built from the current
		// minute plus two, and a rollover between here and the save would change both the "2
		// minutes" toast and the expected minute.
		while (new DateTime().getSecondOfMinute() > 57)
			AppRun.settle();
		// Example: at 10:15:30 Tokyo time the picker gets 10:17, and the scheduled ring is
		// expected at 10:17:00.000 in Asia/Tokyo, since the picker holds no seconds.
		DateTime at = new DateTime(DateTimeZone.forID("Asia/Tokyo")).plusMinutes(2);
		setTime(set, at.getHourOfDay(), at.getMinuteOfHour());
		set.findViewById(R.id.savearea).performClick();

		assertEquals("Alarm set for 2 minutes from now", ShadowToast.getTextOfLatestToast());
		// Each test starts with an empty database, so the new alarm sits in row 1 with id 1, and
		// its tone defaults to cocktone.
		AnAlarmSetByUser saved = new AlarmDBHandler(set).getRecord(1);
		assertEquals("Tokyo,Japan", saved.getCityName());
		assertEquals("Asia/Tokyo", saved.getTimeZoneID());
		assertEquals("cocktone", saved.getAlarmTone());
		assertEquals(1, shadowOf(AlarmListFragmentTest.alarmManager()).getScheduledAlarms().size());
		// entry(10) is alarm 1's one-time entry; its pending intent carries the alarm id under
		// "alarmid".
		ScheduledAlarm oneTime = entry(10);
		assertEquals(1, shadowOf(oneTime.operation).getSavedIntent().getIntExtra("alarmid", 0));
		assertEquals(at.withSecondOfMinute(0).withMillisOfSecond(0), ringTime(oneTime, "Asia/Tokyo"));
		// Hands the add intent back to the launcher with result code 5, after which its alarm list
		// shows the new row.
		shadowOf(launcher).receiveResult(add, 5, null);
		assertTrue(AppRun.rowsText(alarmPage(launcher).getListView()).contains("Tokyo Japan Alarm"));

		// Firing the entry at its own trigger time opens the ring screen, which shows the city,
		// the time in 12-hour hh:mm form and plays the bundled cock tone.
		RingAlarm ring = fire(oneTime, oneTime.getTriggerAtMs());
		assertEquals("Tokyo", ((TextView) ring.findViewById(R.id.cityname)).getText().toString());
		assertEquals(at.toString("hh:mm"), ((TextView) ring.findViewById(R.id.time)).getText().toString());
		assertEquals(R.raw.cock, shadowOf(ring.mediaPlayer).getSourceResId());
		assertTrue(ring.mediaPlayer.isPlaying());
		// Snooze closes the ring screen and schedules entry 18 for the same alarm.
		ring.findViewById(R.id.snoozebutton).performClick();
		assertTrue(ring.isFinishing());
		ScheduledAlarm snoozed = entry(18);
		long wait = snoozed.getTriggerAtMs() - System.currentTimeMillis();
		// With the 5-minute snooze chosen above, the next ring lies more than 4 and at most 5
		// minutes ahead; the lower bound leaves room for time spent in the test.
		assertTrue(wait > 4 * 60000 && wait <= 5 * 60000);

		RingAlarm again = fire(snoozed, snoozed.getTriggerAtMs());
		assertTrue(again.mediaPlayer.isPlaying());
		// Under the math method, Dismiss opens the sum dialog instead of closing the screen.
		again.findViewById(R.id.dismissbutton).performClick();
		Dialog math = ShadowDialog.getLatestDialog();
		// The bottom keys are minus, zero and delete.
		for (String key : new String[] { "-", "0" })
			tapLabel(math.findViewById(android.R.id.content), key);
		// A leading minus followed by zero is taken as typed text.
		assertEquals("-0", ((EditText) math.findViewById(R.id.answer_box)).getText().toString());
		for (String key : new String[] { "Del", "Del" })
			tapLabel(math.findViewById(android.R.id.content), key);
		// Two deletes empty the box, and OK on an empty answer shows the error while the ring
		// screen stays open.
		math.findViewById(R.id.ok_button).performClick();
		assertEquals(View.VISIBLE, math.findViewById(R.id.error_message).getVisibility());
		assertFalse(again.isFinishing());
		solve(math);
		assertTrue(again.isFinishing());
		assertFalse(again.mediaPlayer.isPlaying());
		// Status 1 is off: once dismissed, the one-time alarm is switched off in its record.
		assertEquals(1, new AlarmDBHandler(set).getRecord(1).getAlarmOnOffStatus());
	}

	@Test
	public void editingAnAlarmWhoseToneIsGoneToWeeklyDropsItsOneTimeEntry() {
		AnAlarmSetByUser alarm = AlarmListFragmentTest.tokyo(1, 7, 30, 0, 1);
		// A content URI for the tone; the addException call below makes the media player fail on
		// it with an IOException.
		alarm.setAlarmTone("content://media/internal/audio/media/404");
		AlarmListFragmentTest.store(alarm);
		// Switching the stored alarm on schedules its one-time entry 10, as the next assertion
		// checks.
		AlarmListFragmentTest.enable(0);
		assertNotNull(entry(10));
		// Mode 1 with alarmindex 1 opens the editor on the stored alarm in row 1 instead of a new
		// one.
		Intent edit = new Intent().putExtra("mode", 1).putExtra("alarmindex", 1);
		SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class, edit).setup().get();
		// Its tone was deleted since it was picked: the volume preview plays the bundled tone.
		ShadowMediaPlayer.addException(DataSource.toDataSource(set, Uri.parse(alarm.getAlarmTone())), new IOException("deleted"));
		AlarmListFragmentTest.playableTones();
		SeekBar volume = (SeekBar) set.findViewById(R.id.seekBar);
		// Ending a drag on the volume bar starts the preview; because the chosen tone fails, the
		// preview's source is the bundled cock tone.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(R.raw.cock, shadowOf(set.mediaPlayer).getSourceResId());
		set.findViewById(R.id.repeatcheckbox).performClick();
		set.findViewById(R.id.monarea).performClick();
		// Saving as a weekly alarm on Monday cancels one-time entry 10 and schedules entry 11,
		// Monday's entry for alarm 1.
		set.findViewById(R.id.savearea).performClick();
		assertNull(entry(10));
		assertNotNull(entry(11));
	}

	@Test
	public void aWeeklyAlarmKeepsEveryChoiceAndGetsAnEntryForEachDay() {
		AlarmListFragmentTest.playableTones();
		// Deletes left two switched-off alarms with the ids 3 and 53, so the new one takes 103.
		AlarmListFragmentTest.store(AlarmListFragmentTest.tokyo(3, 7, 30, 1, 1), AlarmListFragmentTest.tokyo(53, 8, 30, 1, 2));
		// Built without an intent, the editor opens on a new alarm.
		SetAlarmActivity set = Robolectric.buildActivity(SetAlarmActivity.class).setup().get();
		chooseCity(set, "Lima");
		setTime(set, 6, 45);
		set.findViewById(R.id.repeatcheckbox).performClick();
		// After these five taps, Monday and Friday are the only chosen days: below, Sunday's flag
		// reads 1 while Monday's and Friday's read 0.
		for (int day : new int[] { R.id.sunarea, R.id.tuearea, R.id.wedarea, R.id.thuarea, R.id.satarea })
			set.findViewById(day).performClick();
		set.findViewById(R.id.alarmmessagearea).performClick();
		Dialog message = ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.messagebox)).setText("Gym");
		message.findViewById(R.id.okbutton).performClick();
		set.findViewById(R.id.alarmtonearea).performClick();
		// The tone area starts the system ringtone picker for a result, and its reply is faked
		// here with a picked content URI.
		Intent picker = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(set).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		SeekBar volume = (SeekBar) set.findViewById(R.id.seekBar);
		// Progress 90 is stored as volume 0.9.
		volume.setProgress(90);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		choose(set, R.id.alarmtypearea, "Vibrate and Ring");
		snooze(set, R.id.tenminutesarea, R.id.threetimesarea);
		set.findViewById(R.id.savearea).performClick();

		// getRecord takes the row, so row 3 is the new alarm even though its id is 103.
		AnAlarmSetByUser saved = new AlarmDBHandler(set).getRecord(3);
		assertEquals(103, saved.getAlarmId());
		assertEquals("Lima,Peru", saved.getCityName());
		assertEquals("Peru Standard Time", saved.getTimeZoneName());
		assertEquals("Gym", saved.getAlarmMessage());
		assertEquals(tone.toString(), saved.getAlarmTone());
		assertEquals(0.9f, saved.getAlarmVolume(), 0);
		assertEquals("Vibrate and Ring", saved.getAlarmType());
		assertEquals(0, saved.getSnoozeOnOffStatus());
		assertEquals(10, saved.getSnoozeInterval());
		assertEquals(3, saved.getSnoozeRepeatCount());
		// Repeat, Monday and Friday all read 0, the on value, so their sum is 0.
		assertEquals(0, saved.getDaysRepeatOnOffStatus() + saved.getMondayRepeatFlag() + saved.getFridayRepeatFlag());
		assertEquals(1, saved.getSundayRepeatFlag());
		// The weekly alarm has no one-time entry 1030; its two entries are 1031 and 1035.
		assertNull(entry(1030));
		assertEquals(2, shadowOf(AlarmListFragmentTest.alarmManager()).getScheduledAlarms().size());
		for (int day : new int[] { 1, 5 }) {
			ScheduledAlarm weekly = entry(1030 + day);
			// Each entry repeats every 7 days; Joda numbers Monday 1 and Friday 5, and both ring
			// at 06:45 Lima time, 405 minutes into the day.
			assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.getIntervalMs());
			DateTime ring = ringTime(weekly, "America/Lima");
			assertEquals(day, ring.getDayOfWeek());
			assertEquals(6 * 60 + 45, ring.getMinuteOfDay());
		}
	}
}
