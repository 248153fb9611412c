/*
 * Exercises the favourite-cities home-screen widget under Robolectric. Each test goes from
 * favourites in DatabaseHandler, through the provider and its update service, to the text,
 * visibility, colour and drawables of the rendered rows. Widget views are read back from the
 * shadow AppWidgetManager after a service run. Settings saved from the settings page persist in
 * the fiveCitiesWidgetPref preferences and show on the next update.
 */
package com.valtalia.bobsworldclock.fivecitieswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtalia.bobsworldclock.app.AppRun;
import com.valtalia.bobsworldclock.app.DatabaseHandler;
import com.valtalia.bobsworldclock.app.FavoriteCityRecord;
import com.valtalia.bobsworldclock.app.LauncherActivity;
import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

/** The favourite-cities widget; its static helpers play the home screen for the other widget tests. */
@RunWith(RobolectricTestRunner.class)
public class FiveCitiesWidgetTest {
	@Rule
	public final ExternalResource frozenClock = AppRun.frozenClock();
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowAppWidgetManager manager() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** Adds favourites as the favourites page does: city, zone, country, zone name, shown on widgets (0). */
	public static void favourites(String... cityAndZone) {
		// Each city and zone pair is appended at row count + 1 with a placeholder country and zone
		// name, so the arguments must come in pairs.
		DatabaseHandler db = new DatabaseHandler(app());
		for (int i = 0; i < cityAndZone.length; i += 2)
			db.addFavorite(new FavoriteCityRecord(db.getFavoritesCount() + 1, cityAndZone[i], "Country", cityAndZone[i + 1], "Zone", 0));
		db.close();
	}

	/** Adds the widget and hands its provider the update broadcast the home screen sends. */
	public static int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
		// The update broadcast goes straight to the provider's onReceive and carries only this
		// widget's id.
		int id = manager().createWidget(provider, initialLayout);
		manager().getAppWidgetProviderFor(id).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		return id;
	}

	/** Runs the service the intent starts and returns the widget's view. */
	@SuppressWarnings("unchecked")
	public static View run(Intent service, int id) throws Exception {
		// Loads the service class by name from the intent's component, then creates it and gives
		// it one start command with start id 1.
		Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
		return manager().getViewFor(id);
	}

	/** Fires once the minute alarm that starts the service. */
	public static View tick(Class<? extends Service> service, int id) throws Exception {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(service.getName())) {
				// The update alarm must repeat every 60000 ms, one minute, and the first alarm
				// aimed at the service is the one run.
				assertEquals(60000, alarm.interval);
				return run(intent, id);
			}
		}
		// Reached when no scheduled alarm starts the service.
		throw new AssertionError("no alarm for " + service);
	}

	/** Hands the provider the broadcast sent when its last widget is removed; returns the alarms left. */
	public static List<ScheduledAlarm> disable(int id) {
		// Callers check the returned list; the test below expects it empty once the provider has
		// handled this broadcast.
		manager().getAppWidgetProviderFor(id).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Resizes the widget to a minimum height in dp and runs the service its provider starts. */
	public static View resize(int id, int minHeight) throws Exception {
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
		AppWidgetManager.getInstance(app()).updateAppWidgetOptions(id, options);
		manager().getAppWidgetProviderFor(id).onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		// The provider answers the options change by starting a service, which is run so the
		// returned view reflects the new height.
		return run(shadowOf(app()).getNextStartedService(), id);
	}

	/** Taps the view and opens the page the tap starts, checking the extras the widget sends. */
	@SuppressWarnings("unchecked")
	public static FiveCitiesWidgetSettingsProvider tap(View view, Class<?> page, int id) throws Exception {
		view.performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The tap must open the given page for this widget id, with the extra "flag" set to 1.
		assertEquals(page.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(1, intent.getIntExtra("flag", 0));
		return Robolectric.buildActivity((Class<FiveCitiesWidgetSettingsProvider>) page, intent).setup().get();
	}

	/** Picks the spinner entry with this label. */
	public static void choose(Activity page, int spinnerId, String label) {
		Spinner spinner = (Spinner) page.findViewById(spinnerId);
		// Every entry is compared, so when labels repeat the last match is kept; the assertion
		// fails if no entry has the label.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(label)) spinner.setSelection(i);
		assertEquals(label, spinner.getSelectedItem());
	}

	/** Saves the page and returns the update service it starts; "Manage list of cities" opens the launcher. */
	public static Intent save(Activity page) {
		page.findViewById(R.id.save_layout).performClick();
		// The service started by saving is taken before the manage-cities click, which must start
		// LauncherActivity.
		assertTrue(page.isFinishing());
		Intent service = shadowOf(app()).getNextStartedService();
		page.findViewById(R.id.settings_manage_cities).performClick();
		assertEquals(LauncherActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		return service;
	}

	public static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void addedWidgetShowsTheCitiesMarkedForWidgetsEveryMinuteAndATapOpensItsSettings() throws Exception {
		favourites("Paris", "Europe/Paris", "Tokyo", "Asia/Tokyo", "Lima", "America/Lima", "Sydney", "Australia/Sydney");
		DatabaseHandler db = new DatabaseHandler(app());
		// Tokyo sits in row 2; its flag of 1 keeps it off the widget, so the rows read Paris, Lima
		// and Sydney, and row 4 is hidden.
		FavoriteCityRecord tokyo = db.getRecord(2);
		tokyo.setShowOnWidget(1);
		db.updateRecord(tokyo);
		int id = place(FiveCitiesWidgetProvider.class, R.layout.widget_6cities);

		View widget = tick(ServiceToUpdateFiveCitiesWidget.class, id);
		assertEquals("Paris", text(widget, R.id.city1));
		// The expected texts come from the same MethodFactory helpers, so this checks which city
		// lands in which row, not the formatting.
		assertEquals(MethodFactory.returnTimeText("Europe/Paris", 12), text(widget, R.id.time1));
		assertEquals(MethodFactory.returnAMorPM("Europe/Paris"), text(widget, R.id.ampm1));
		assertEquals(MethodFactory.returnDateText("Europe/Paris"), text(widget, R.id.date1));
		assertEquals("Lima", text(widget, R.id.city2));
		assertEquals(MethodFactory.returnTimeText("America/Lima", 12), text(widget, R.id.time2));
		assertEquals("Sydney", text(widget, R.id.city3));
		assertEquals(View.GONE, widget.findViewById(R.id.row4).getVisibility());
		tap(widget.findViewById(R.id.city1), FiveCitiesWidgetSettingsProvider.class, id);
	}

	@Test
	public void removingTheLastWidgetStopsTheMinuteAlarm() {
		assertTrue(disable(place(FiveCitiesWidgetProvider.class, R.layout.widget_6cities)).isEmpty());
	}

	@Test
	public void unTickingTheOnlyCityOnTheFavouritesPageLeavesTouchToAdd() throws Exception {
		int id = place(FiveCitiesWidgetProvider.class, R.layout.widget_6cities);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		AppRun.settle();
		// No favourites are added in this test, yet the widget's first row reads My Time once the
		// launcher is open.
		assertEquals("My Time", text(tick(ServiceToUpdateFiveCitiesWidget.class, id), R.id.city1));

		ListView list = (ListView) launcher.findViewById(android.R.id.list);
		// The returned text is unused; the call comes before the first row is read with
		// getChildAt.
		AppRun.rowsText(list);
		list.getChildAt(0).findViewById(R.id.checkbox).performClick();
		Intent service;
		// Clearing the only city's checkbox starts services, and the loop skips the others until
		// the five-cities update service.
		do {
			service = shadowOf(app()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(ServiceToUpdateFiveCitiesWidget.class.getName()));
		View widget = run(service, id);
		// With no city to show, row 1 reads the touch-to-add text, its time is hidden and row 2 is
		// gone.
		assertEquals(app().getString(R.string.touch_to_add), text(widget, R.id.city1));
		assertEquals(View.GONE, widget.findViewById(R.id.time1).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.row2).getVisibility());
		tap(widget.findViewById(R.id.city1), FiveCitiesWidgetSettingsProvider.class, id);
	}

	@Test
	public void savedSettingsShowOnTheNextUpdate() throws Exception {
		favourites("Paris", "Europe/Paris");
		int id = place(FiveCitiesWidgetProvider.class, R.layout.widget_6cities);
		FiveCitiesWidgetSettingsProvider page = tap(tick(ServiceToUpdateFiveCitiesWidget.class, id).findViewById(R.id.Widget), FiveCitiesWidgetSettingsProvider.class, id);
		// A fresh widget's settings page starts at 6 rows.
		assertEquals("6", ((Spinner) page.findViewById(R.id.settings_rows)).getSelectedItem());
		((CheckBox) page.findViewById(R.id.settings_24h)).setChecked(true);
		((CheckBox) page.findViewById(R.id.settings_daynight)).setChecked(false);
		((CheckBox) page.findViewById(R.id.settings_show_date)).setChecked(false);
		choose(page, R.id.settings_font_size, "Large");
		choose(page, R.id.settings_rows, "15");
		choose(page, R.id.settings_theme, "Steel");
		page.findViewById(R.id.settings_font_color).performClick();
		// The colour dialog's content holds a group of swatch groups; the first child of the
		// second group is the one picked.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick(); // red
		page.findViewById(R.id.settings_day_start).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The day start becomes 06:15, saved as selected_hour_day and selected_minute_day.
		picker.updateTime(6, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		View widget = run(save(page), id);
		SharedPreferences prefs = app().getSharedPreferences("fiveCitiesWidgetPref", 0);
		// The font size is stored as the dimension resource id, not as a size.
		assertEquals(R.dimen.font_size_large, prefs.getInt("font_size", 0));
		assertEquals(6, prefs.getInt("selected_hour_day", 0));
		assertEquals(15, prefs.getInt("selected_minute_day", 0));
		assertNotNull(widget.findViewById(R.id.row15));
		assertEquals(MethodFactory.returnTimeText("Europe/Paris", 24), text(widget, R.id.time1));
		// In 24-hour mode the marker is blank, and with the date turned off that row shows the lag
		// from returnLagTime followed by " hrs".
		assertEquals("", text(widget, R.id.ampm1));
		assertEquals(MethodFactory.returnLagTime("Europe/Paris") + " hrs", text(widget, R.id.date1));
		// With day and night turned off, the sun or moon icon is hidden.
		assertEquals(View.GONE, widget.findViewById(R.id.clockicon1).getVisibility());
		// The Large font gives a text size of 36, and the picked red comes with alpha 0x99.
		assertEquals(36f, ((TextView) widget.findViewById(R.id.city1)).getTextSize(), 0f);
		assertEquals(0x99FF0000, ((TextView) widget.findViewById(R.id.city1)).getCurrentTextColor());
		// The Steel theme sets the steel drawable as the image behind the rows.
		assertEquals(R.drawable.steel_theme, shadowOf(((ImageView) widget.findViewById(R.id.localtimelayout)).getDrawable()).getCreatedFromResId());

		// Opened again, the page shows what was saved; opened without a widget id, it closes.
		page = tap(widget.findViewById(R.id.city1), FiveCitiesWidgetSettingsProvider.class, id);
		assertTrue(((CheckBox) page.findViewById(R.id.settings_24h)).isChecked());
		assertEquals("15", ((Spinner) page.findViewById(R.id.settings_rows)).getSelectedItem());
		assertEquals("Large", ((Spinner) page.findViewById(R.id.settings_font_size)).getSelectedItem());
		// Opened without a widget id, the page finishes at once.
		assertTrue(Robolectric.buildActivity(FiveCitiesWidgetSettingsProvider.class).setup().get().isFinishing());
	}

	@Test
	public void rowsOutsideTheDayHoursTakeTheNightColoursAndTheMoon() throws Exception {
		favourites("Paris", "Europe/Paris");
		int id = place(FiveCitiesWidgetProvider.class, R.layout.widget_6cities);
		// For a Paris hour of 14, the first pass sets day 15:00 and night 16:00, so 14:xx is
		// night; the second pass sets day 14:00 and night 15:00, so 14:xx is day.
		int hour = MethodFactory.getDateTimeObject("Europe/Paris").getHourOfDay();
		for (int dayStart : new int[] { hour + 1, hour }) {
			// The modulo keeps the stored hours in 0 to 23 when the current hour is 22 or 23.
			app().getSharedPreferences("fiveCitiesWidgetPref", 0).edit().putInt("selected_hour_day", dayStart % 24).putInt("selected_minute_day", 0)
					.putInt("selected_hour_night", (dayStart + 1) % 24).putInt("selected_minute_night", 0).commit();
			View widget = tick(ServiceToUpdateFiveCitiesWidget.class, id);
			// Only the first pass is night, because there the day starts an hour after now.
			boolean night = dayStart > hour;
			// Night rows get translucent white text and the moon, and day rows get translucent
			// black text and the sun.
			assertEquals(night ? 0x99FFFFFF : 0x99000000, ((TextView) widget.findViewById(R.id.time1)).getCurrentTextColor());
			assertEquals(night ? R.drawable.moon : R.drawable.sun,
					shadowOf(((ImageView) widget.findViewById(R.id.clockicon1)).getDrawable()).getCreatedFromResId());
		}
	}
}
