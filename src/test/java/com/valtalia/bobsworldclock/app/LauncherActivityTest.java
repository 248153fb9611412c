/*
 * Starts the launcher under Robolectric with the clock frozen by AppRun.frozenClock, and checks
 * which pager page comes up and what is attached. A plain first start must land on the favourites
 * page, show a My Time row and start the converter notification service. An intent carrying
 * fragmentonfocus 2 must open the alarm page while the favourites page stays attached.
 */
package com.valtalia.bobsworldclock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.valtalia.bobsworldclock.common.MethodFactory;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	/**
	 * As an ExternalResource rule it wraps each test, so the clock is frozen before the launcher
	 * is built.
	 */
	@Rule
	public final ExternalResource frozenClock = AppRun.frozenClock();

	@Test
	public void firstStartShowsMyTimeOnTheFavouritesPageAndTellsOfTheConverter() {
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		AppRun.settle();
		// viewPager is static on LauncherActivity, and is read after setup.
		assertEquals(0, LauncherActivity.viewPager.getCurrentItem());
		Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(page instanceof FavoriteListFragment);
		String rows = AppRun.rowsText((ListView) page.getView().findViewById(android.R.id.list));
		assertTrue(rows, rows.contains("MY TIME"));
		// The expected time text comes from MethodFactory's own 12-hour formatting of local time
		// rather than from a fixed string.
		assertTrue(rows, rows.contains(MethodFactory.returnTimeText("local", 12)));

		Application app = activity.getApplication();
		// On a fresh start, the first started service must be the converter notification service.
		assertEquals(NotifDeliveringServiceForConverterFeature.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void fragmentOnFocusTwoOpensTheAlarmPageWithEveryPageAttached() {
		Intent intent = new Intent().putExtra("fragmentonfocus", 2);
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		assertEquals(2, LauncherActivity.viewPager.getCurrentItem());
		// The favourites page stays added while the alarm page shows: it handles the alarm list's long press.
		boolean alarmPageShown = false, favouritesAdded = false;
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			// isShown needs the page's view to be visible up the hierarchy, not just created; the
			// favourites page only has to be added.
			alarmPageShown |= page instanceof AlarmListFragment && page.isResumed() && page.getView().isShown();
			favouritesAdded |= page instanceof FavoriteListFragment && page.isAdded();
		}
		assertTrue(alarmPageShown);
		assertTrue(favouritesAdded);
	}
}
