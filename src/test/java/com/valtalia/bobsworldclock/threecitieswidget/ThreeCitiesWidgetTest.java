/*
 * Runs the three-cities widget through helpers shared from the five-cities test, under a frozen
 * clock. Each test seeds favourites, places a widget, then reads its views after a tick, a resize
 * or a saved settings page. The three tests check the first three cities with the row count picked
 * for each height, that disabling leaves an empty result, and that the settings page starts at
 * this widget's defaults and writes nothing into the five-cities preferences.
 */
package com.valtalia.bobsworldclock.threecitieswidget;

import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.app;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.choose;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.disable;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.favourites;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.place;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.resize;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.run;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.save;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.tap;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.text;
import static com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.app.AppRun;
import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class ThreeCitiesWidgetTest {
	@Rule
	public final ExternalResource frozenClock = AppRun.frozenClock();

	@Test
	public void addedWidgetShowsThreeCitiesAndResizingPicksThreeToTwelveRows() throws Exception {
		favourites("Paris", "Europe/Paris", "Tokyo", "Asia/Tokyo", "Lima", "America/Lima");
		int id = place(ThreeCitiesWidgetProvider.class, R.layout.widget_3cities);
		View widget = tick(ServiceToUpdateThreeCitiesWidget.class, id);
		assertEquals("Paris Tokyo Lima", text(widget, R.id.city1) + " " + text(widget, R.id.city2) + " " + text(widget, R.id.city3));
		assertEquals(MethodFactory.returnTimeText("Asia/Tokyo", 12), text(widget, R.id.time2));
		// At first there is no fourth row at all, not merely a hidden one.
		assertNull(widget.findViewById(R.id.row4));

		// 110 gives three rows, 180 six, 250 nine and 400 twelve. Each height must have its last
		// row and lack the next one.
		int[] heights = { 110, 180, 250, 400 };
		int[] lastRows = { R.id.row3, R.id.row6, R.id.row9, R.id.row12 };
		int[] rowsBeyond = { R.id.row4, R.id.row7, R.id.row10, R.id.row13 };
		for (int i = 0; i < heights.length; i++) {
			widget = resize(id, heights[i]);
			assertNotNull(widget.findViewById(lastRows[i]));
			assertNull(widget.findViewById(rowsBeyond[i]));
			assertEquals("Lima", text(widget, R.id.city3));
			// From six rows up, the fourth row exists, yet with three favourites it must be
			// hidden.
			if (i > 0) assertEquals(View.GONE, widget.findViewById(R.id.row4).getVisibility());
		}
	}

	@Test
	public void removingTheLastWidgetStopsTheMinuteAlarm() {
		// disable gets the placed widget's id, and its empty result stands for no minute alarm
		// left.
		assertTrue(disable(place(ThreeCitiesWidgetProvider.class, R.layout.widget_3cities)).isEmpty());
	}

	@Test
	public void settingsSavedOnItsPageShowOnTheNextUpdate() throws Exception {
		favourites("Paris", "Europe/Paris");
		int id = place(ThreeCitiesWidgetProvider.class, R.layout.widget_3cities);
		// Tapping city1 is expected to open ThreeCitiesWidgetSettingsPage for this id.
		Activity page = tap(tick(ServiceToUpdateThreeCitiesWidget.class, id).findViewById(R.id.city1), ThreeCitiesWidgetSettingsPage.class, id);
		// The page starts at the three-cities service's defaults.
		assertEquals("3", ((Spinner) page.findViewById(R.id.settings_rows)).getSelectedItem());
		// The background opacity starts at 60.
		assertEquals(60, ((SeekBar) page.findViewById(R.id.settings_bg_opacity)).getProgress());
		((CheckBox) page.findViewById(R.id.settings_24h)).setChecked(true);
		choose(page, R.id.settings_rows, "6");

		View widget = run(save(page), id);
		// The three-cities page must keep its settings out of fiveCitiesWidgetPref. An empty file
		// there shows nothing was written to it.
		assertTrue(app().getSharedPreferences("fiveCitiesWidgetPref", 0).getAll().isEmpty());
		assertNotNull(widget.findViewById(R.id.row6));
		// The 24-hour setting reaches the city rows: Paris in 24-hour text, with its AM/PM field
		// empty.
		assertEquals(MethodFactory.returnTimeText("Europe/Paris", 24), text(widget, R.id.time1));
		assertEquals("", text(widget, R.id.ampm1));
	}
}
