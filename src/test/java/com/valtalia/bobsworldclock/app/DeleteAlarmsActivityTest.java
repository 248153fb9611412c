/*
 * Drives the alarm-delete screen under Robolectric by ticking rows, scrolling and using
 * select-all, then checks what the alarm database and the scheduled alarm entries hold afterwards.
 * Alarms are stored, enabled and looked up with helpers shared from AlarmListFragmentTest. The
 * screen is opened either through the launcher's three-dot menu or built directly. showAt forces a
 * short viewport, so a tick has to survive its row scrolling out of view and back.
 */
package com.valtalia.bobsworldclock.app;

import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.enable;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.entry;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.store;
import static com.valtalia.bobsworldclock.app.AlarmListFragmentTest.tokyo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class DeleteAlarmsActivityTest {

	/**
	 * Builds the screen from the given intent, then calls rowsText on its list and discards the
	 * text, before the tests reach rows through getChildAt.
	 */
	static DeleteAlarmsActivity open(Intent intent) {
		DeleteAlarmsActivity delete = Robolectric.buildActivity(DeleteAlarmsActivity.class, intent).setup().get();
		AppRun.rowsText((ListView) delete.findViewById(R.id.deleteAlarmsListView));
		return delete;
	}

	@Test
	public void theTickedAlarmsOrAllOfThemGoWithTheirEntries() {
		// Three alarms with ids 1 to 3, and each is enabled by its list position. The later null
		// and non-null checks on entry show which scheduled entries a delete cancels.
		AlarmDBHandler db = store(tokyo(1, 7, 30, 0, 1), tokyo(2, 8, 30, 0, 2), tokyo(3, 9, 30, 0, 3));
		for (int position = 0; position < 3; position++)
			enable(position);
		LauncherActivity launcher = AlarmListFragmentTest.launchAlarmPage();
		AlarmListFragmentTest.threeDotMenu(launcher, "Delete alarms");
		// The menu item starts the delete screen by intent; the intent is kept so that the second
		// half of the test can open a fresh screen the same way.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		DeleteAlarmsActivity delete = open(intent);
		ListView rows = (ListView) delete.findViewById(R.id.deleteAlarmsListView);
		// Ticks positions 0 and 2, the alarms with ids 1 and 3, so id 2 is the sole survivor and
		// sits at record index 1.
		rows.getChildAt(0).findViewById(R.id.check_Box_Alarm).performClick();
		rows.getChildAt(2).findViewById(R.id.check_Box_Alarm).performClick();
		delete.findViewById(R.id.deletearea_alarms).performClick();

		assertEquals(1, db.getAlarmsCount());
		assertEquals(2, db.getRecord(1).getAlarmId());
		// Deleting an alarm also removes its scheduled entry, while the kept alarm's entry stays.
		assertNull(entry(10));
		assertNull(entry(30));
		assertNotNull(entry(20));
		assertTrue(delete.isFinishing());
		// The screen hands back to the launcher with CLEAR_TOP, and a launcher built from that
		// intent comes up on page 2, the alarm page.
		Intent back = shadowOf(delete).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Robolectric.buildActivity(LauncherActivity.class, back).setup();
		AppRun.settle();
		assertEquals(2, LauncherActivity.viewPager.getCurrentItem());

		delete = open(intent);
		// Select-all ticks the one remaining row; rowsText runs again after the click and before
		// Delete.
		delete.findViewById(R.id.chkSelectAll_Alarms).performClick();
		AppRun.rowsText((ListView) delete.findViewById(R.id.deleteAlarmsListView));
		delete.findViewById(R.id.deletearea_alarms).performClick();
		assertEquals(0, db.getAlarmsCount());
		assertNull(entry(20));
	}

	/** Shows the list on a screen that holds a few rows, scrolled to this position. */
	static ListView showAt(DeleteAlarmsActivity delete, int position) {
		ListView rows = (ListView) delete.findViewById(R.id.deleteAlarmsListView);
		rows.setSelection(position);
		// measure(0, 0) and a 1080 by 400 pixel layout give the list a short viewport, so with
		// many rows only those near the selected position get child views.
		rows.measure(0, 0);
		rows.layout(0, 0, 1080, 400);
		return rows;
	}

	@Test
	public void aTickSurvivesAScrollAndSelectAllTakesTheRowsOffScreenToo() {
		// Twelve alarms at 7:00 to 7:11 are more than showAt's 400-pixel list lays out at once.
		AnAlarmSetByUser[] alarms = new AnAlarmSetByUser[12];
		for (int i = 0; i < alarms.length; i++)
			alarms[i] = tokyo(i + 1, 7, i, 0, i + 1);
		AlarmDBHandler db = store(alarms);
		// Built without an intent, so the screen is tested apart from the launcher.
		DeleteAlarmsActivity delete = Robolectric.buildActivity(DeleteAlarmsActivity.class).setup().get();
		ListView rows = showAt(delete, 0);
		rows.getChildAt(0).findViewById(R.id.check_Box_Alarm).performClick();
		// Scrolling to position 11 and back to 0 lays the first row out again, and the tick must
		// still be shown there.
		showAt(delete, 11);
		rows = showAt(delete, 0);
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.check_Box_Alarm)).isChecked());
		delete.findViewById(R.id.deletearea_alarms).performClick();
		// Only position 0, alarm id 1, was ticked, so 11 stay and the record at index 1 is now id
		// 2.
		assertEquals(11, db.getAlarmsCount());
		assertEquals(2, db.getRecord(1).getAlarmId());

		// On a fresh screen, select-all must also delete the rows that were never laid out: all
		// twelve go.
		delete = Robolectric.buildActivity(DeleteAlarmsActivity.class).setup().get();
		showAt(delete, 0);
		CheckBox all = (CheckBox) delete.findViewById(R.id.chkSelectAll_Alarms);
		all.performClick();
		showAt(delete, 0);
		assertTrue(all.isChecked());
		delete.findViewById(R.id.deletearea_alarms).performClick();
		assertEquals(0, db.getAlarmsCount());
	}
}
