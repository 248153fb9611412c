/*
 * Tests the single-city digital widget against a fixed Joda clock and a UTC default zone, so Tokyo
 * is nine hours ahead and drawn times are exact strings. Widgets are either configured through
 * SingleCityDigiWidgetSettingsPage or given preset values in singleCityPref by tokyoWidget. Each
 * draw comes from running ServiceToUpdateSingleCityWidget, either with tick or with the alarm's
 * intent. The four tests cover configuring Tokyo with the minute alarm's start and stop, day-night
 * and theme colours, settings saved after a tap, and refusing to save without a city.
 */
package com.valtalia.bobsworldclock.singlecitywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalia.bobsworldclock.app.AppRun;
import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
public class SingleCityWidgetTest {
	Context context;
	ShadowAppWidgetManager widgets;
	AlarmManager alarmManager;
	/**
	 * The device's Joda default zone. It is saved before the test replaces it and put back
	 * afterwards.
	 */
	DateTimeZone deviceZone;

	@Before
	public void fixTheClock() {
		deviceZone = DateTimeZone.getDefault();
		// UTC as the device zone makes Tokyo's lag exactly +9 hrs on any machine.
		DateTimeZone.setDefault(DateTimeZone.UTC);
		// Wednesday 15 January 2025, 18:05 UTC: 03:05 on Thursday in Tokyo
		DateTimeUtils.setCurrentMillisFixed(1736964300000L);
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@After
	public void freeTheClock() {
		DateTimeUtils.setCurrentMillisSystem();
		// Restoring the zone after the clock keeps later tests on the machine's own zone.
		DateTimeZone.setDefault(deviceZone);
	}

	/** Adds a widget and opens its configure page, as the home screen does. */
	Activity addWidget() {
		int id = widgets.createWidget(SingleCityWidgetProvider.class, R.layout.widget_digi1);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(SingleCityDigiWidgetSettingsPage.class, configure).setup().get();
	}

	/** A widget whose city, Tokyo, is already saved. */
	int tokyoWidget() {
		// Keys are city_digi and zone_digi followed directly by the widget id, with no separator.
		int id = widgets.createWidget(SingleCityWidgetProvider.class, R.layout.widget_digi1);
		context.getSharedPreferences("singleCityPref", 0).edit().putString("city_digi" + id, "Tokyo").putString("zone_digi" + id, "Asia/Tokyo").commit();
		return id;
	}

	void tick() {
		// Started without an intent, one run draws every widget of this provider, as both widgets
		// in the colour test show.
		Robolectric.buildService(ServiceToUpdateSingleCityWidget.class).create().startCommand(0, 1);
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void aWidgetAddedForTokyoShowsTokyoTime() {
		Activity page = addWidget();
		int id = page.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		page.findViewById(R.id.settings_city).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.searchcity)).setText("Tokyo");
		ListView list = (ListView) dialog.findViewById(R.id.cityListView);
		// Here the list is read straight after typing, with no settle step. Each row shows city
		// and country separated by spaces.
		assertEquals("Tokyo Japan \n", AppRun.rowsText(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		page.findViewById(R.id.save_layout).performClick();

		// Saving finishes configuration with RESULT_OK and echoes the widget id back.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(id, shadowOf(page).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("Asia/Tokyo", context.getSharedPreferences("singleCityPref", 0).getString("zone_digi" + id, ""));
		// The alarm repeats every 60000 ms, and its saved intent is run below just as the alarm
		// would run it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ServiceToUpdateSingleCityWidget.class.getName(), update.getComponent().getClassName());

		Robolectric.buildService(ServiceToUpdateSingleCityWidget.class, update).create().startCommand(0, 1);
		View widget = widgets.getViewFor(id);
		assertEquals("Tokyo", text(widget, R.id.city));
		// With the 12-hour default, 03:05 stays 03:05 and is marked AM. The 24-hour test expects a
		// leading space instead.
		assertEquals("03:05", text(widget, R.id.time));
		assertEquals("AM", text(widget, R.id.ampm));
		assertEquals("Thu", text(widget, R.id.day));

		// Removing the last widget stops the updates.
		new SingleCityWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// After the disabled broadcast, no alarm is left scheduled.
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
	}

	@Test
	public void eachTickShowsTheCityInDayNightOrPlainColoursOrATheme() {
		int night = tokyoWidget();
		int themed = tokyoWidget();
		// The night widget turns on the day-night indicator with yellow as its night colour. The
		// themed widget shows the date instead of the lag and uses theme 1, red text and font
		// opacity 100.
		context.getSharedPreferences("singleCityPref", 0).edit().putBoolean("day_night_indicator_enabled" + night, true)
				.putInt("font_color_night" + night, Color.YELLOW).putBoolean("show_date_instead_of_lag" + themed, true)
				.putInt("bg_theme" + themed, 1).putInt("font_color" + themed, Color.RED).putInt("font_opacity_value" + themed, 100).commit();
		tick();

		View widget = widgets.getViewFor(night);
		// Tokyo is nine hours ahead of the device; 03:05 there is night: the night colour at the default 60 % opacity.
		assertEquals("+9 hrs", text(widget, R.id.lagtime));
		// Alpha 0x99 is 153, which is 60 % of 255, applied over yellow 0xFFFF00.
		assertEquals(0x99FFFF00, ((TextView) widget.findViewById(R.id.time)).getCurrentTextColor());
		widget = widgets.getViewFor(themed);
		// The date takes the lag's place and follows Tokyo's date, the 16th, not the device's
		// 15th.
		assertEquals("16 Jan", text(widget, R.id.lagtime));
		// Font opacity 100 gives full alpha, so the text is plain Color.RED rather than the 0x99
		// alpha used by default.
		assertEquals(Color.RED, ((TextView) widget.findViewById(R.id.city)).getCurrentTextColor());
		// Theme 1 must draw the wooden_theme drawable behind the widget.
		assertEquals(R.drawable.wooden_theme, shadowOf(((ImageView) widget.findViewById(R.id.widgetlayout)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTapOpensTheSettingsAndASavedSettingShowsOnTheNextTick() {
		int id = tokyoWidget();
		tick();
		// The tap is on the widget's root view. The activity it starts is then built from the
		// captured intent.
		widgets.getViewFor(id).performClick();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(SingleCityDigiWidgetSettingsPage.class, tap).setup().get();
		// The shared text helper takes a View, so the page's decor view is passed to find the city
		// row.
		assertEquals("Selected city: Tokyo", text(page.getWindow().getDecorView(), R.id.settings_city));
		((CheckBox) page.findViewById(R.id.settings_24h)).setChecked(true);
		page.findViewById(R.id.settings_font_color).performClick();
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// second row, first swatch: red
		((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
		page.findViewById(R.id.save_layout).performClick();
		// The save's effect is checked only after the next tick redraws the widget.
		tick();

		View widget = widgets.getViewFor(id);
		// In 24-hour mode the hour keeps two digits and the text gains one leading space.
		assertEquals(" 03:05", text(widget, R.id.time));
		// The AM/PM view is hidden here, whereas the other widgets' AM/PM fields are emptied.
		assertEquals(View.GONE, widget.findViewById(R.id.ampm).getVisibility());
		// Red at the default 60 % opacity: alpha 0x99 over 0xFF0000.
		assertEquals(0x99FF0000, ((TextView) widget.findViewById(R.id.time)).getCurrentTextColor());
	}

	@Test
	public void aWidgetWithoutACityIsNeitherSavedNorKept() {
		Activity page = addWidget();
		int id = page.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// Save without a city: the page stays open, and the widget is not added.
		page.findViewById(R.id.save_layout).performClick();
		// Without a city, the save shows a toast and the page does not finish. The result stays
		// cancelled and no alarm is set.
		assertEquals("Please choose a city", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
		// A tick passes a widget without a zone by (its host is asked to delete it) and draws nothing on it.
		tick();
		// An empty time text is how the test sees that nothing was drawn for this id.
		assertEquals("", text(widgets.getViewFor(id), R.id.time));
	}
}
