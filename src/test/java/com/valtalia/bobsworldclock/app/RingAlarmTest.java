/*
 * Fires stored alarms into the RingAlarm screen under Robolectric. It checks when the screen rings
 * or closes at once, which alert it gives, and how snooze and dismiss change the stored alarm and
 * the scheduled entries. Alarms are stored, enabled and fired with AlarmListFragmentTest helpers,
 * and entries are looked up in the shadow alarm manager. Joda is returned to the system clock
 * after each test.
 */
package com.valtalia.bobsworldclock.app;

import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.enable;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.entry;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.fire;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.onDays;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.store;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.tokyo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class RingAlarmTest {

	@After
	public void systemClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void itRingsOnlyAtItsMinuteForAnActiveStoredAlarm() {
		store(tokyo(1, 7, 30, 0, 1), tokyo(2, 8, 30, 1, 2));
		enable(0);
		enable(1);
		ScheduledAlarm active = entry(10);
		// Fired a minute after its trigger time, the enabled alarm closes at once, because it
		// rings only at its own minute.
		assertTrue(fire(active, active.getTriggerAtMs() + 60000).isFinishing());
		ScheduledAlarm switchedOff = entry(20);
		assertTrue(fire(switchedOff, switchedOff.getTriggerAtMs()).isFinishing());
		// An entry left over for an alarm no longer stored closes too.
		Intent gone = new Intent().putExtra("alarmid", 9);
		// Only create() is run, for an alarm id that was never stored.
		assertTrue(Robolectric.buildActivity(RingAlarm.class, gone).create().get().isFinishing());
		enable(0);
		// After enable(0) again, the entry is read anew and fired at the original trigger time,
		// and the screen stays open.
		assertFalse(fire(entry(10), active.getTriggerAtMs()).isFinishing());
	}

	@Test
	public void theAlertTypeGivesTheToneTheVibrationOrBoth() {
		AnAlarmSetByUser ring = tokyo(1, 7, 30, 0, 1);
		ring.setAlarmTone("content://media/internal/audio/media/7");
		AnAlarmSetByUser vibrate = tokyo(2, 7, 31, 0, 2);
		vibrate.setAlarmType("Vibrate Only");
		AnAlarmSetByUser both = tokyo(3, 7, 32, 0, 3);
		both.setAlarmType("Vibrate and Ring");
		AnAlarmSetByUser gone = tokyo(4, 7, 33, 0, 4);
		// A tone Uri that the player will be made to fail on, further down.
		gone.setAlarmTone("content://media/internal/audio/media/404");
		store(ring, vibrate, both, gone);
		for (int position = 0; position < 4; position++)
			enable(position);

		RingAlarm ringing = fire(entry(10), entry(10).getTriggerAtMs());
		// A tone alone plays the stored Uri and leaves the vibrator still.
		assertTrue(ringing.mediaPlayer.isPlaying());
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), shadowOf(ringing.mediaPlayer).getSourceUri());
		assertFalse(shadowOf(ringing.vibrator).isVibrating());
		RingAlarm vibrating = fire(entry(20), entry(20).getTriggerAtMs());
		assertFalse(vibrating.mediaPlayer.isPlaying());
		assertTrue(shadowOf(vibrating.vibrator).isVibrating());
		RingAlarm ringingAndVibrating = fire(entry(30), entry(30).getTriggerAtMs());
		assertTrue(ringingAndVibrating.mediaPlayer.isPlaying());
		assertTrue(shadowOf(ringingAndVibrating.vibrator).isVibrating());
		// Dismiss also stops the vibration.
		ringingAndVibrating.findViewById(R.id.dismissbutton).performClick();
		assertFalse(shadowOf(ringingAndVibrating.vibrator).isVibrating());
		// A tone deleted since it was picked cannot be opened: the bundled tone rings instead.
		ShadowMediaPlayer.addException(DataSource.toDataSource(AlarmListFragmentTest.app(), Uri.parse(gone.getAlarmTone())),
				new IOException("deleted"));
		RingAlarm bundled = fire(entry(40), entry(40).getTriggerAtMs());
		assertTrue(bundled.mediaPlayer.isPlaying());
		assertEquals(R.raw.cock, shadowOf(bundled.mediaPlayer).getSourceResId());
	}

	@Test
	public void snoozesRunOutAfterTheRepeatCountAndOnlyAOneTimeAlarmTurnsOff() {
		AlarmDBHandler db = store(tokyo(1, 7, 30, 0, 1), onDays(tokyo(2, 8, 30, 0, 2), 1));
		enable(0);
		enable(1);
		ScheduledAlarm ring = entry(10);
		AudioManager audio = (AudioManager) AlarmListFragmentTest.app().getSystemService(Context.AUDIO_SERVICE);
		// The music volume is set to 0 before any ringing, so each snooze must put back this 0.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// Two snoozes are allowed: each sets the next ring; the third press ends the alarm. Each
		// gives the music stream back its volume from before the ring.
		for (int snooze = 1; snooze <= 3; snooze++) {
			fire(ring, ring.getTriggerAtMs()).findViewById(R.id.snoozebutton).performClick();
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			ring = entry(18);
			// The loop's third pass fires the entry set by the second snooze; after it, no snooze
			// entry is left.
			assertEquals(snooze < 3, ring != null);
		}
		// Running out of snoozes leaves record 1 with status 1, while the dismissed weekly alarm
		// below gets 0.
		assertEquals(1, db.getRecord(1).getAlarmOnOffStatus());

		ScheduledAlarm monday = entry(21);
		RingAlarm weekly = fire(monday, monday.getTriggerAtMs());
		weekly.findViewById(R.id.dismissbutton).performClick();
		assertTrue(weekly.isFinishing());
		assertEquals(0, db.getRecord(2).getAlarmOnOffStatus());
		// After the dismissal the weekly alarm has no snooze entry left, but its own weekly entry
		// is still scheduled.
		assertNull(entry(28));
		assertNotNull(entry(21));
	}

	/** The snooze entry set for this alarm id, or null. */
	static ScheduledAlarm snoozeOf(int alarmId) {
		for (ScheduledAlarm entry : shadowOf(AlarmListFragmentTest.alarmManager()).getScheduledAlarms()) {
			// Reads the intent saved inside each entry's PendingIntent; the first entry with a
			// snooze extra and this alarm id is returned.
			Intent ring = shadowOf(entry.operation).getSavedIntent();
			if (ring.hasExtra("snooze") && ring.getIntExtra("alarmid", 0) == alarmId)
				return entry;
		}
		return null;
	}

	@Test
	public void twoAlarmsSnoozedTogetherEachKeepTheirSnoozes() {
		// Two alarms a minute apart are both snoozed, so each has its own snooze entry.
		store(tokyo(1, 7, 30, 0, 1), tokyo(2, 7, 31, 0, 2));
		enable(0);
		enable(1);
		fire(entry(10), entry(10).getTriggerAtMs()).findViewById(R.id.snoozebutton).performClick();
		fire(entry(20), entry(20).getTriggerAtMs()).findViewById(R.id.snoozebutton).performClick();
		ScheduledAlarm first = snoozeOf(1), second = snoozeOf(2);
		assertNotNull(first);
		assertNotNull(second);
		// Dismissing the second alarm leaves the first one's snooze count: it can snooze again.
		fire(second, second.getTriggerAtMs()).findViewById(R.id.dismissbutton).performClick();
		fire(first, first.getTriggerAtMs()).findViewById(R.id.snoozebutton).performClick();
		// The first alarm's second snooze still sets an entry, so its count was not touched by the
		// other alarm's dismissal.
		assertNotNull(snoozeOf(1));
	}
}
