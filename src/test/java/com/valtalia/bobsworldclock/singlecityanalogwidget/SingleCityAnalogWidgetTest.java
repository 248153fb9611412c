/*
 * Exercises the single-city analog widget with Robolectric. A widget is created, then configured
 * or given preset values in singleCityPrefAnalog, and is drawn by starting
 * ServiceToUpdateSingleCityAnalogWidget directly. Time comes from Joda's fixed clock, which is set
 * before each test and released after it. The dial is checked by sampling pixels of its drawn
 * bitmap, which is why native graphics mode is on. The three tests cover configuring Tokyo with
 * the minute tick, a city and font colour chosen on the settings page, and a search retry with an
 * untouched opacity bar.
 */
package com.valtalia.bobsworldclock.singlecityanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtalia.bobsworldclock.app.AppRun;
import com.valtalia.bobsworldclockWidget.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleCityAnalogWidgetTest {
	/**
	 * The application context, set in fixTheClock before each test and used for preferences and
	 * system services.
	 */
	Context context;
	/**
	 * Robolectric's shadow of the widget manager. It creates widget ids and holds each widget's
	 * latest drawn views.
	 */
	ShadowAppWidgetManager widgets;

	@Before
	public void fixTheClock() {
		// Wednesday 15 January 2025, 18:05 UTC: 03:05 on Thursday in Tokyo
		DateTimeUtils.setCurrentMillisFixed(1736964300000L);
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
	}

	@After
	public void freeTheClock() {
		// Releasing the fixed millis stops the frozen time from carrying into later tests in the
		// same JVM.
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void aWidgetAddedForTokyoShowsAClockAtTokyoTime() {
		int id = widgets.createWidget(SingleCityAnalogWidgetProvider.class, R.layout.widget_1city_analog);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup() runs the activity through its start-up callbacks, so the search field and the
		// list exist before they are used.
		Activity page = Robolectric.buildActivity(ConfigureSingleCityWidget.class, configure).setup().get();
		((EditText) page.findViewById(R.id.search)).setText("Tokyo");
		// The list is read only after AppRun.settle returns, between the text change and the
		// check.
		AppRun.settle();
		ListView list = (ListView) page.findViewById(R.id.CityList);
		// Rows in this configure list read city, comma, country and a trailing space, one row per
		// line. The settings dialog further down uses a space instead of the comma.
		assertEquals("Tokyo,Japan \n", AppRun.rowsText(list));
		list.performItemClick(list.getChildAt(0), 0, 0);

		// Picking the row alone finishes configuration. The result is OK and carries the same
		// widget id back.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(id, shadowOf(page).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("Asia/Tokyo", context.getSharedPreferences("singleCityPrefAnalog", 0).getString("zone_new_ana_" + id, ""));
		// The first scheduled alarm must repeat every 60000 ms, one minute, and target the update
		// service. Its saved intent is reused below as the tick.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(ServiceToUpdateSingleCityAnalogWidget.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// 03:05 on the night dial: light hands on a dark face. The hour hand points at 3, the minute hand at 1.
		Bitmap dial = dial(id);
		assertTrue(lit(dial, 140, 101) && lit(dial, 130, 48));
		// Nothing at 12 (a minute hand at :00) or at 9.
		assertFalse(lit(dial, 100, 70) || lit(dial, 60, 100));

		// Fifteen minutes later the alarm's tick moves the minute hand to 4.
		DateTimeUtils.setCurrentMillisFixed(1736964300000L + 15 * 60000);
		// Starting the service with the alarm's own intent acts as the alarm firing. 15 * 60000 ms
		// after 03:05, Tokyo reads 03:20.
		Robolectric.buildService(ServiceToUpdateSingleCityAnalogWidget.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
		dial = dial(id);
		assertTrue(lit(dial, 152, 130) && lit(dial, 139, 107));
		assertFalse(lit(dial, 130, 48));
		// The tick must also keep the city name on the widget, not just move the hands.
		assertEquals("Tokyo", ((TextView) widgets.getViewFor(id).findViewById(R.id.cityNameText)).getText().toString());
	}

	/**
	 * Reads the bitmap that the last update put in dialImage. The cast fails if the image holds
	 * anything other than a BitmapDrawable.
	 */
	Bitmap dial(int id) {
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.dialImage)).getDrawable()).getBitmap();
	}

	/**
	 * A pixel counts as a hand when its red channel is above 150 of 255. White (255) passes; a
	 * dark face does not.
	 */
	static boolean lit(Bitmap dial, int x, int y) {
		return Color.red(dial.getPixel(x, y)) > 150;
	}

	@Test
	public void aFontColourChosenAfterATapShowsAfterSave() {
		int id = widgets.createWidget(SingleCityAnalogWidgetProvider.class, R.layout.widget_1city_analog);
		// Writing the city and zone keys for this id skips the configure page, so the first
		// service run already has a city to draw.
		context.getSharedPreferences("singleCityPrefAnalog", 0).edit().putString("city_ana_" + id, "Tokyo").putString("zone_new_ana_" + id, "Asia/Tokyo").commit();
		// The widget's views exist only after a service run, and the click below acts on them.
		Robolectric.buildService(ServiceToUpdateSingleCityAnalogWidget.class).create().startCommand(0, 1);
		widgets.getViewFor(id).findViewById(R.id.dialImage).performClick();
		// The intent started by the tap is passed to the settings page, so whatever extras the
		// widget put in it reach the page.
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(SingleCityAnalogWidgetSettingsProvider.class, tap).setup().get();
		assertEquals("Selected city: Tokyo", ((TextView) page.findViewById(R.id.selectedCity)).getText().toString());
		page.findViewById(R.id.selectedCityRow).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		((EditText) cities.findViewById(R.id.searchcity)).setText("Paris");
		AppRun.settle();
		ListView list = (ListView) cities.findViewById(R.id.cityListView);
		// In this dialog the city and country are separated by a space, not a comma.
		assertEquals("Paris France \n", AppRun.rowsText(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// colorbox2 opens a swatch dialog whose content view holds rows of swatches.
		page.findViewById(R.id.colorbox2).performClick();
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// second row, first swatch: red
		((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
		// Saving is checked only after the service it starts has run. startId 2 follows the
		// earlier run with startId 1.
		page.findViewById(R.id.save_layout).performClick();

		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServiceToUpdateSingleCityAnalogWidget.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(ServiceToUpdateSingleCityAnalogWidget.class, update).create().startCommand(0, 2);
		TextView city = (TextView) widgets.getViewFor(id).findViewById(R.id.cityNameText);
		assertEquals("Paris", city.getText().toString());
		// The font colour reaches the city name at full red, with no opacity change shown.
		assertEquals(Color.RED, city.getCurrentTextColor());
	}

	@Test
	public void aSearchAfterOneThatFoundNothingListsCitiesAndAnUnmovedOpacityBarKeepsItsValue() {
		int id = widgets.createWidget(SingleCityAnalogWidgetProvider.class, R.layout.widget_1city_analog);
		// Opacity sits under a single key for the whole preference file, not one per widget id. 40
		// is the value the untouched bar must keep.
		context.getSharedPreferences("singleCityPrefAnalog", 0).edit().putInt("opacityValue", 40).commit();
		// The page is opened with a plain intent that carries only the widget id, and no city is
		// saved for it.
		Intent tap = new Intent(context, SingleCityAnalogWidgetSettingsProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity page = Robolectric.buildActivity(SingleCityAnalogWidgetSettingsProvider.class, tap).setup().get();
		page.findViewById(R.id.selectedCityRow).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		EditText search = (EditText) cities.findViewById(R.id.searchcity);
		// A search with no match comes first, so the check below catches a list left empty by it.
		search.setText("Parx");
		AppRun.settle();
		search.setText("Par");
		AppRun.settle();
		assertTrue(AppRun.rowsText((ListView) cities.findViewById(R.id.cityListView)).contains("Paris France \n"));

		// A touch that lifts without moving the bar
		SeekBar opacity = (SeekBar) page.findViewById(R.id.seekBar);
		// Only the listener's start and stop calls are made, with no onProgressChanged between
		// them, so the saved value must still be 40.
		shadowOf(opacity).getOnSeekBarChangeListener().onStartTrackingTouch(opacity);
		shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
		page.findViewById(R.id.save_layout).performClick();
		assertEquals(40, context.getSharedPreferences("singleCityPrefAnalog", 0).getInt("opacityValue", 0));
	}
}
