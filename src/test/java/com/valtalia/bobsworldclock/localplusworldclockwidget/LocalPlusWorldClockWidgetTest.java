/*
 * Drives the local-plus-world-clock widget through helpers shared from the five-cities test.
 * favourites seeds cities, place(provider, layout) gives a widget id, and tick, resize or
 * run(save(page)) hand back the widget's drawn views for checking. Expected texts come from
 * MethodFactory with the same zone ids, so the checks hold in whatever default zone the device
 * has. The four tests cover the first draw with its taps, the row count per height, disabling, and
 * a saved settings page changing the next update.
 */
package com.valtalia.bobsworldclock.localplusworldclockwidget;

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
import static org.robolectric.Shadows.shadowOf;

import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.app.AppRun;
import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class LocalPlusWorldClockWidgetTest {
	/**
	 * AppRun.frozenClock supplies this rule. The times the test computes and the times the widget
	 * draws are compared as exact strings, so both must see the same instant.
	 */
	@Rule
	public final ExternalResource frozenClock = AppRun.frozenClock();

	@Test
	public void addedWidgetShowsTheLocalTimeAboveTheCitiesAndATapOpensItsSettings() throws Exception {
		// Names and zone ids alternate in pairs. The three favourites fill city1 to city3, which
		// is why citydetail4 is expected to be GONE below.
		favourites("Paris", "Europe/Paris", "Tokyo", "Asia/Tokyo", "Lima", "America/Lima");
		int id = place(LocalPlusWorldClockWidgetProvider.class, R.layout.widget_localplusworldclock);
		View widget = tick(ServiceToUpdateLocalPlusWorldClockWidget.class, id);
		// The local part follows the device's default zone. The expected values are derived from
		// that zone rather than written out, so they match on any machine.
		String local = TimeZone.getDefault().getID();
		assertEquals(MethodFactory.returnFullDayText(local), text(widget, R.id.localday));
		// 12 asks for 12-hour text. The settings test passes 24 once the 24-hour box is ticked.
		assertEquals(MethodFactory.returnTimeText(local, 12), text(widget, R.id.localtime));
		assertEquals(MethodFactory.returnAMorPM(local), text(widget, R.id.ampm));
		assertEquals(MethodFactory.returnDateText(local), text(widget, R.id.localtimezone));
		assertEquals("Paris Tokyo Lima", text(widget, R.id.city1) + " " + text(widget, R.id.city2) + " " + text(widget, R.id.city3));
		assertEquals(MethodFactory.returnTimeText("America/Lima", 12), text(widget, R.id.time3));
		assertEquals(View.GONE, widget.findViewById(R.id.citydetail4).getVisibility());
		// Both the top part and a city row are tapped, and each is expected to lead to the same
		// settings class for this widget id.
		tap(widget.findViewById(R.id.top_part), LocalPlusWorldClockWidgetSettingsProvider.class, id);
		tap(widget.findViewById(R.id.citydetail2), LocalPlusWorldClockWidgetSettingsProvider.class, id);
	}

	@Test
	public void resizingPicksFourEightOrTwelveRows() throws Exception {
		favourites("Paris", "Europe/Paris");
		int id = place(LocalPlusWorldClockWidgetProvider.class, R.layout.widget_localplusworldclock);
		// Each height pairs with an expected last row: 110 and 180 both keep four rows, 250 gives
		// eight and 400 gives twelve. The next row id must be absent, so a layout with extra rows
		// fails the check.
		int[] heights = { 110, 180, 250, 400 };
		int[] lastRows = { R.id.citydetail4, R.id.citydetail4, R.id.citydetail8, R.id.citydetail12 };
		int[] rowsBeyond = { R.id.citydetail5, R.id.citydetail5, R.id.citydetail9, R.id.citydetail13 };
		for (int i = 0; i < heights.length; i++) {
			View widget = resize(id, heights[i]);
			assertNotNull(widget.findViewById(lastRows[i]));
			assertNull(widget.findViewById(rowsBeyond[i]));
			// Paris must stay in city1 after every resize, so each resize has to redraw the cities
			// as well as swap the layout.
			assertEquals("Paris", text(widget, R.id.city1));
		}
	}

	@Test
	public void removingTheLastWidgetStopsTheMinuteAlarm() {
		// disable is given the new widget's id. An empty result is the test's sign that no minute
		// alarm is left.
		assertTrue(disable(place(LocalPlusWorldClockWidgetProvider.class, R.layout.widget_localplusworldclock)).isEmpty());
	}

	@Test
	public void settingsSavedOnItsPageShowOnTheNextUpdate() throws Exception {
		favourites("Paris", "Europe/Paris");
		int id = place(LocalPlusWorldClockWidgetProvider.class, R.layout.widget_localplusworldclock);
		Activity page = tap(tick(ServiceToUpdateLocalPlusWorldClockWidget.class, id).findViewById(R.id.top_part),
				LocalPlusWorldClockWidgetSettingsProvider.class, id);
		// This widget has no day and night colours.
		assertEquals(View.GONE, page.findViewById(R.id.settings_daynight_colors).getVisibility());
		// A fresh widget starts at four rows, which matches the smallest layout in the resize
		// test.
		assertEquals("4", ((Spinner) page.findViewById(R.id.settings_rows)).getSelectedItem());
		((CheckBox) page.findViewById(R.id.settings_24h)).setChecked(true);
		((CheckBox) page.findViewById(R.id.settings_daynight)).setChecked(false);
		// The row value is read back below as the int 16 under the widget id, so the chosen entry
		// text and the stored number must agree.
		choose(page, R.id.settings_rows, "16");
		choose(page, R.id.settings_theme, "Wooden");

		View widget = run(save(page), id);
		// Rows are stored in localPlusGlobalPref under the widget id written as a string. The
		// default of 0 makes a missing save fail the check.
		assertEquals(16, app().getSharedPreferences("localPlusGlobalPref", 0).getInt(String.valueOf(id), 0));
		assertNotNull(widget.findViewById(R.id.citydetail16));
		assertEquals(MethodFactory.returnTimeText(TimeZone.getDefault().getID(), 24), text(widget, R.id.localtime));
		// In 24-hour mode both AM/PM fields are emptied rather than hidden, while dot1 is hidden.
		assertEquals("", text(widget, R.id.ampm));
		assertEquals("", text(widget, R.id.ampm1));
		assertEquals(View.GONE, widget.findViewById(R.id.dot1).getVisibility());
		// The Wooden theme must reach the local-time background. The drawable's source resource is
		// compared, not its pixels.
		assertEquals(R.drawable.wooden_theme, shadowOf(((ImageView) widget.findViewById(R.id.localtimelayout)).getDrawable()).getCreatedFromResId());
	}
}
