/*
 * Checks that a boot broadcast brings back the same RingAlarm schedule. entries() reads the shadow
 * AlarmManager and keeps only pending intents aimed at RingAlarm, keyed by request code. The test
 * records that map, cancels every scheduled alarm, sends ACTION_BOOT_COMPLETED and drains the main
 * looper. It then finds the ResetAllAlarms start among the started services and runs that service
 * by hand. Finally it compares the new map with the old one.
 */
package com.valtalia.bobsworldclock.app;

import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.alarmManager;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.app;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.enable;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.onDays;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.store;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.tokyo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	/** Each RingAlarm entry as request code → {alarm id, interval, first ring}. */
	static TreeMap<Integer, long[]> entries() {
		// A TreeMap keeps the request codes in ascending order, so keySet().toString() gives a
		// fixed string for the test to compare.
		TreeMap<Integer, long[]> entries = new TreeMap<Integer, long[]>();
		for (ScheduledAlarm entry : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent ring = shadowOf(entry.operation).getSavedIntent();
			// Alarms aimed at any other component are skipped. An intent with no alarmid extra is
			// recorded with id 0.
			if (ring.getComponent().getClassName().equals(RingAlarm.class.getName()))
				entries.put(shadowOf(entry.operation).getRequestCode(),
						new long[] { ring.getIntExtra("alarmid", 0), entry.getIntervalMs(), entry.getTriggerAtMs() });
		}
		return entries;
	}

	@Test
	public void afterARebootEveryActiveAlarmIsSetAgain() {
		store(tokyo(1, 7, 30, 0, 1), tokyo(2, 8, 30, 1, 2), onDays(tokyo(3, 6, 45, 0, 3), 1, 3));
		enable(0);
		enable(2);
		TreeMap<Integer, long[]> before = entries();
		// Pinning the starting schedule means the later key-set check can't pass by comparing two
		// empty maps.
		assertEquals("[10, 31, 33]", before.keySet().toString());
		// Cancelling every entry acts as the reboot wiping the schedule, so anything found
		// afterwards was set again by the app.
		for (ScheduledAlarm entry : shadowOf(alarmManager()).getScheduledAlarms())
			alarmManager().cancel(entry.operation);

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.settle();
		// The broadcast may start other services first, so the loop steps past them until it
		// reaches the ResetAllAlarms intent.
		Intent started = shadowOf(app()).getNextStartedService();
		while (!ResetAllAlarms.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(app()).getNextStartedService();
		// Robolectric only records a started service, so the test builds it from the captured
		// intent and runs one start command itself.
		ResetAllAlarms service = Robolectric.buildService(ResetAllAlarms.class, started).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		TreeMap<Integer, long[]> after = entries();
		assertEquals(before.keySet(), after.keySet());
		// Alarm ids and intervals must match exactly, while the first ring may drift slightly
		// because it is worked out again from the clock.
		for (int code : before.keySet()) {
			assertEquals(before.get(code)[0], after.get(code)[0]);
			assertEquals(before.get(code)[1], after.get(code)[1]);
			// Worked out again from the clock: the same instant, to within a second.
			assertTrue(Math.abs(before.get(code)[2] - after.get(code)[2]) < 1000);
		}
	}
}
