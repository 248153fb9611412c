/*
 * Refreshes every placed instance of the city-list home-screen widget once, then stops itself.
 * onStart reads display settings from the threeCitiesWidgetPref preferences and loads the
 * favourite-city records through DatabaseHandler. It keeps only the records whose show-on-widget
 * value is 0 and precomputes their time, date, AM/PM and lag text with MethodFactory. For each
 * widget id it then picks a 3, 6, 9, 12 or 15 row layout from a per-widget preference, builds a
 * new RemoteViews into the shared remoteViews field, fills and colours the rows, attaches taps
 * that open the settings page, and pushes the result to AppWidgetManager. Every helper writes into
 * that one remoteViews, so each must run after an updateForMax method has created it for the
 * current widget.
 */
package com.valtalia.bobsworldclock.threecitieswidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclock.app.DatabaseHandler;
import com.valtalia.bobsworldclock.app.FavoriteCityRecord;
import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

import org.joda.time.DateTime;

/**
 * All state lives in instance fields filled during one onStart run; the row helpers read those
 * fields and are only meaningful inside that run.
 */
public class ServiceToUpdateThreeCitiesWidget extends Service {

	/**
	 * Packed per-city data: index i holds the city for widget row i+1. The arrays are sized to all
	 * favourites, so entries past the listed-city count stay null.
	 */
	String[] zones;
	String[] cities;
	Context context;
	RemoteViews remoteViews;
	AppWidgetManager appWidgetManager, widgetManager;
	/**
	 * View id tables for the fifteen rows, indexed by row number minus one; a layout uses the
	 * first 3, 6, 9, 12 or 15 entries.
	 */
	int[] mTimeIds, mDateIds, mCityIds, mRowIds, mRowImageIds, mClockIconIds, mAmPmIds;
	DateTime resultDate;
	DateTime dateTime, dateTime1;
	ComponentName thisWidget;
	String[] timeText, dateText, amOrPm;
	String timeZone;
	int[] widgetIds;
	/**
	 * Expected to be 12 or 24; any other value leaves the AM/PM text as the layout has it.
	 */
	int currentTimeFormatSet;
	boolean dayNightViewEnabled;
	/**
	 * Day and night start times, as hour 0-23 and minute, compared against each city's local time
	 * in checkForDayNight.
	 */
	int dayStartsAtHour;
	int dayStartsAtMinute;
	int nightStartsAtHour;
	int nightStartsAtMinute;

	/**
	 * 0 means no theme; 1 to 6 select a drawable in checkForBgThemeAndSetBg.
	 */
	int bgTheme;
	boolean customThemeApplied;

	DatabaseHandler dbHandler;
	FavoriteCityRecord[] favorites;
	/**
	 * Scratch colours, overwritten for every row by updateRowWithDayNight.
	 */
	int bgColor;
	int selectedFontColor;
	int fontSizeValue;

	/**
	 * Static colour defaults, overwritten from preferences on every onStart; being static, they
	 * are shared by all instances of the class.
	 */
	static int mBgColor = 0xFF000000;
	static int mFontColor = 0xFFFFFFFF;
	static int mBgColorDay = 0xFFFFFFFF;
	static int mFontColorDay = 0xFF000000;
	static int mBgColorNight = 0xFF000000;
	static int mFontColorNight = 0xFFFFFFFF;

	/**
	 * Opacities on a 0-100 scale, turned into an alpha byte by getColorWithOpacity.
	 */
	int currentOpacityValue;
	int fontOpacityValue;

    String[] lagTimes;
	/**
	 * When true the date line shows the date, otherwise the lag-time text.
	 */
	boolean mIsDisplayDate = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The whole refresh happens inside this call and ends with stopSelf, so every refresh
		// needs a new start.
		super.onStart(intent, startId);
		try {
			// Ids must stay in row order, because row n is addressed everywhere by index n-1.
			mRowIds = new int[] { R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5, R.id.row6, R.id.row7, R.id.row8, R.id.row9, R.id.row10, R.id.row11, R.id.row12,
					R.id.row13, R.id.row14, R.id.row15 };

			mCityIds = new int[] { R.id.city1, R.id.city2, R.id.city3, R.id.city4, R.id.city5, R.id.city6, R.id.city7, R.id.city8, R.id.city9, R.id.city10, R.id.city11,
					R.id.city12, R.id.city13, R.id.city14, R.id.city15 };

			mClockIconIds = new int[] { R.id.clockicon1, R.id.clockicon2, R.id.clockicon3, R.id.clockicon4, R.id.clockicon5, R.id.clockicon6, R.id.clockicon7, R.id.clockicon8,
					R.id.clockicon9, R.id.clockicon10, R.id.clockicon11, R.id.clockicon12, R.id.clockicon13, R.id.clockicon14, R.id.clockicon15 };

			mTimeIds = new int[] { R.id.time1, R.id.time2, R.id.time3, R.id.time4, R.id.time5, R.id.time6, R.id.time7, R.id.time8, R.id.time9, R.id.time10, R.id.time11,
					R.id.time12, R.id.time13, R.id.time14, R.id.time15 };

			mDateIds = new int[] { R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6, R.id.date7, R.id.date8, R.id.date9, R.id.date10, R.id.date11,
					R.id.date12, R.id.date13, R.id.date14, R.id.date15 };

			mRowImageIds = new int[] { R.id.row1image, R.id.row2image, R.id.row3image, R.id.row4image, R.id.row5image, R.id.row6image, R.id.row7image, R.id.row8image,
					R.id.row9image, R.id.row10image, R.id.row11image, R.id.row12image, R.id.row13image, R.id.row14image, R.id.row15image };

			mAmPmIds = new int[] { R.id.ampm1, R.id.ampm2, R.id.ampm3, R.id.ampm4, R.id.ampm5, R.id.ampm6, R.id.ampm7, R.id.ampm8, R.id.ampm9, R.id.ampm10, R.id.ampm11,
					R.id.ampm12, R.id.ampm13, R.id.ampm14, R.id.ampm15 };

			context = getApplicationContext();

			//GET SAVED PREFERENCES
			SharedPreferences pref = getApplicationContext().getSharedPreferences("threeCitiesWidgetPref", MODE_PRIVATE);

			// Defaults apply when a key was never saved: 60 percent opacity, 12-hour format,
			// day/night view on, date shown, day from 7:30 and night from 19:30.
			currentOpacityValue = pref.getInt("opacityValue", 60);
			fontOpacityValue = pref.getInt("opacityFontValue", 60);
			currentTimeFormatSet = pref.getInt("timeformatset", 12);
			dayNightViewEnabled = pref.getBoolean("daynightview", true);
			mIsDisplayDate = pref.getBoolean("IsDisplayDate", true);
			// Holds a dimension resource id that updateRowsWithCityData compares against R.dimen
			// values; a value matching none of them leaves the layout's text sizes.
			fontSizeValue = pref.getInt("font_size", 12);

			mBgColor = pref.getInt("bg_color", 0xFF000000);
			mFontColor = pref.getInt("font_color", 0xFFFFFFFF);

			mBgColorDay = pref.getInt("bg_color_day", 0xFFFFFFFF);
			mFontColorDay = pref.getInt("font_color_day", 0xFF000000);
			mBgColorNight = pref.getInt("bg_color_night", 0xFF000000);
			mFontColorNight = pref.getInt("font_color_night", 0xFFFFFFFF);

			dayStartsAtHour = pref.getInt("selected_hour_day", 7);
			dayStartsAtMinute = pref.getInt("selected_minute_day", 30);

			nightStartsAtHour = pref.getInt("selected_hour_night", 19);
			nightStartsAtMinute = pref.getInt("selected_minute_night", 30);

			bgTheme = pref.getInt("backgroundTheme", 0);

			// Any non-zero theme counts as custom, which later makes the row backgrounds
			// transparent.
			if (bgTheme != 0) {
				customThemeApplied = true;
			} else {
				customThemeApplied = false;
			}

			appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			thisWidget = new ComponentName(getApplicationContext(), ThreeCitiesWidgetProvider.class);
			// Ids of every placed instance of ThreeCitiesWidgetProvider; with none placed, the
			// loop below does nothing.
			widgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(thisWidget);

			dbHandler = new DatabaseHandler(this);

			int numberOfCitiesInApp = dbHandler.getFavoritesCount();
			int numberOfFavCitiesInApp = 0;
			favorites = new FavoriteCityRecord[numberOfCitiesInApp];
			zones = new String[numberOfCitiesInApp];
			cities = new String[numberOfCitiesInApp];
			timeText = new String[numberOfCitiesInApp];
			dateText = new String[numberOfCitiesInApp];
			amOrPm = new String[numberOfCitiesInApp];
            lagTimes = new String[numberOfCitiesInApp];
			boolean isHiddenOnWidget;
			int favCount = 0;
			for (int count = 0; count < numberOfCitiesInApp; count++) {
				PreferenceManager.getDefaultSharedPreferences(this);

				// Records are fetched by id count + 1, that is ids 1 through the favourites count.
				favorites[count] = dbHandler.getRecord(count + 1);

				// A record is listed only when getShowOnWidget() returns 0. Listed cities are
				// packed at favCount: for records A(0), B(1), C(0), index 0 holds A, index 1 holds
				// C, and two rows are shown.
				isHiddenOnWidget = favorites[count].getShowOnWidget() == 0 ? false : true;
				if (!isHiddenOnWidget) {

					zones[favCount] = favorites[count].getTimeZoneId();
					cities[favCount] = favorites[count].getCityName();

					// Text is computed once here and reused for every widget instance in this run.
					timeText[favCount] = MethodFactory.returnTimeText(zones[favCount], currentTimeFormatSet);
					dateText[favCount] = MethodFactory.returnDateText(zones[favCount]);
					amOrPm[favCount] = MethodFactory.returnAMorPM(zones[favCount]);
					lagTimes[favCount] = MethodFactory.returnLagTime(zones[favCount]) + " hrs";

					favCount++;
					// Ends equal to favCount; this is the listed-city count that selects how many
					// rows are filled.
					numberOfFavCitiesInApp++;
				}
			}

			for (int counter = 0; counter < widgetIds.length; counter++) {

				// Fallback row count, kept if the preference read below throws.
				int maxNoOfCities = 3;

				try {
					// The row count is stored per widget under its id as a string key. getInt
					// throws when the key holds another type, and the catch then keeps 3.
					maxNoOfCities = pref.getInt(Integer.toString(widgetIds[counter]), 3);
				} catch (Exception e) {

					e.printStackTrace();
				}

				// Values other than 3, 6, 9, 12 and 15 fall back to the three-row layout.
				switch (maxNoOfCities) {
					case 3:
						updateForMax3Cities(numberOfFavCitiesInApp);
						break;
					case 6:
						updateForMax6Cities(numberOfFavCitiesInApp);
						break;
					case 9:
						updateForMax9Cities(numberOfFavCitiesInApp);
						break;
					case 12:
						updateForMax12Cities(numberOfFavCitiesInApp);
						break;
					case 15:
						updateForMax15Cities(numberOfFavCitiesInApp);
						break;
					default:
						updateForMax3Cities(numberOfFavCitiesInApp);
						break;
				}

				// Must run after the switch, because the switch replaces remoteViews for this
				// widget and the intents are attached to that new object.
				setPendingIntentForWidgetTap(counter, maxNoOfCities);
				// Pushes the finished views to this widget id only.
				appWidgetManager.updateAppWidget(widgetIds[counter], remoteViews);
			}

		} catch (Exception exception) {
			// A failure skips the remaining widgets; the close and stop below still run.
			exception.printStackTrace();
		}
		// Placed after the try so the database is closed and the service stops even when the
		// update throws.
		dbHandler.close();
		stopSelf();
	}

	/**
	 * Creates the three-row layout and fills rows from the packed arrays. With n listed cities
	 * below 3 it fills rows 1..n and hides rows n+1..3; for example, 1 city fills row 1 and hides
	 * rows 2 and 3. More than 3 shows only the first 3, and 0 shows the add-city prompt.
	 */
	void updateForMax3Cities(int noFavCities) {

		remoteViews = new RemoteViews(getPackageName(), R.layout.widget_3cities);

		// The theme goes onto the RemoteViews just created, since the previous widget's object has
		// been discarded.
		checkForBgThemeAndSetBg();

		switch (noFavCities) {
			case 0:

				updateWith0CitiesForMax3Cities();
				break;

			case 1:

				updateRowsWithCityData(1);
				hideRow(2, 3);
				break;

			case 2:

				updateRowsWithCityData(2);
				hideRow(3, 3);
				break;

			case 3:

				updateRowsWithCityData(3);
				break;

			default:
				updateRowsWithCityData(3);
				break;
		}
	}

	/**
	 * Same scheme over six rows: for example, 4 cities fill rows 1-4 and hideRow(5, 6) removes
	 * rows 5 and 6.
	 */
	void updateForMax6Cities(int noFavCities) {

		remoteViews = new RemoteViews(getPackageName(), R.layout.widget_6cities);

		checkForBgThemeAndSetBg();

		switch (noFavCities) {
			case 0:

				updateWith0CitiesForMax6Cities();
				break;

			case 1:

				updateRowsWithCityData(1);
				hideRow(2, 6);
				break;

			case 2:

				updateRowsWithCityData(2);
				hideRow(3, 6);
				break;

			case 3:

				updateRowsWithCityData(3);
				hideRow(4, 6);
				break;

			case 4:

				updateRowsWithCityData(4);
				hideRow(5, 6);
				break;

			case 5:

				updateRowsWithCityData(5);
				hideRow(6, 6);
				break;

			case 6:

				updateRowsWithCityData(6);
				break;

			default:
				updateRowsWithCityData(6);
				break;
		}
	}

	/**
	 * Same scheme over nine rows; 8 cities leave only row 9 hidden.
	 */
	void updateForMax9Cities(int noFavCities) {

		remoteViews = new RemoteViews(getPackageName(), R.layout.widget_9cities);

		checkForBgThemeAndSetBg();

		switch (noFavCities) {
			case 0:

				updateWith0CitiesForMax9Cities();
				break;

			case 1:

				updateRowsWithCityData(1);
				hideRow(2, 9);
				break;

			case 2:

				updateRowsWithCityData(2);
				hideRow(3, 9);
				break;

			case 3:

				updateRowsWithCityData(3);
				hideRow(4, 9);
				break;

			case 4:

				updateRowsWithCityData(4);
				hideRow(5, 9);
				break;

			case 5:

				updateRowsWithCityData(5);
				hideRow(6, 9);
				break;

			case 6:

				updateRowsWithCityData(6);
				hideRow(7, 9);
				break;

			case 7:

				updateRowsWithCityData(7);
				hideRow(8, 9);
				break;

			case 8:

				updateRowsWithCityData(8);
				hideRow(9, 9);
				break;

			case 9:

				updateRowsWithCityData(9);
				break;

			default:
				updateRowsWithCityData(9);
				break;
		}
	}

	/**
	 * Same scheme over twelve rows.
	 */
	void updateForMax12Cities(int noFavCities) {

		remoteViews = new RemoteViews(getPackageName(), R.layout.widget_12cities);

		checkForBgThemeAndSetBg();

		switch (noFavCities) {
			case 0:

				updateWith0CitiesForMax12Cities();
				break;

			case 1:

				updateRowsWithCityData(1);
				hideRow(2, 12);
				break;

			case 2:

				updateRowsWithCityData(2);
				hideRow(3, 12);
				break;

			case 3:

				updateRowsWithCityData(3);
				hideRow(4, 12);
				break;

			case 4:

				updateRowsWithCityData(4);
				hideRow(5, 12);
				break;

			case 5:

				updateRowsWithCityData(5);
				hideRow(6, 12);
				break;

			case 6:

				updateRowsWithCityData(6);
				hideRow(7, 12);
				break;

			case 7:

				updateRowsWithCityData(7);
				hideRow(8, 12);
				break;

			case 8:

				updateRowsWithCityData(8);
				hideRow(9, 12);
				break;

			case 9:

				updateRowsWithCityData(9);
				hideRow(10, 12);
				break;

			case 10:

				updateRowsWithCityData(10);
				hideRow(11, 12);
				break;

			case 11:

				updateRowsWithCityData(11);
				hideRow(12, 12);
				break;

			case 12:

				updateRowsWithCityData(12);
				break;

			default:
				updateRowsWithCityData(12);
				break;
		}
	}

	/**
	 * Same scheme over fifteen rows, the size of the id tables.
	 */
	void updateForMax15Cities(int noFavCities) {

		remoteViews = new RemoteViews(getPackageName(), R.layout.widget_15cities);

		checkForBgThemeAndSetBg();

		switch (noFavCities) {
			case 0:

				updateWith0CitiesForMax15Cities();
				break;

			case 1:

				updateRowsWithCityData(1);
				hideRow(2, 15);
				break;

			case 2:

				updateRowsWithCityData(2);
				hideRow(3, 15);
				break;

			case 3:

				updateRowsWithCityData(3);
				hideRow(4, 15);
				break;

			case 4:

				updateRowsWithCityData(4);
				hideRow(5, 15);
				break;

			case 5:

				updateRowsWithCityData(5);
				hideRow(6, 15);
				break;

			case 6:

				updateRowsWithCityData(6);
				hideRow(7, 15);
				break;

			case 7:

				updateRowsWithCityData(7);
				hideRow(8, 15);
				break;

			case 8:

				updateRowsWithCityData(8);
				hideRow(9, 15);
				break;

			case 9:

				updateRowsWithCityData(9);
				hideRow(10, 15);
				break;

			case 10:

				updateRowsWithCityData(10);
				hideRow(11, 15);
				break;

			case 11:

				updateRowsWithCityData(11);
				hideRow(12, 15);
				break;

			case 12:

				updateRowsWithCityData(12);
				hideRow(13, 15);
				break;

			case 13:

				updateRowsWithCityData(13);
				hideRow(14, 15);
				break;

			case 14:

				updateRowsWithCityData(14);
				hideRow(15, 15);
				break;

			case 15:

				updateRowsWithCityData(15);
				break;

			default:
				updateRowsWithCityData(15);
				break;
		}
	}

	/**
	 * Empty state: hides rows 2 and 3, then turns row 1 into a single prompt by hiding its time,
	 * date, AM/PM and clock icon and showing the touch_to_add text in the city view. Row 1's own
	 * visibility is left as the layout sets it.
	 */
	public void updateWith0CitiesForMax3Cities() {

		hideRow(2, 3);

		remoteViews.setViewVisibility(mCityIds[0], View.VISIBLE);
		remoteViews.setViewVisibility(mDateIds[0], View.GONE);
		remoteViews.setViewVisibility(mAmPmIds[0], View.GONE);
		remoteViews.setViewVisibility(mClockIconIds[0], View.GONE);
		remoteViews.setViewVisibility(mTimeIds[0], View.GONE);

		remoteViews.setTextViewText(mCityIds[0], getString(R.string.touch_to_add));

	}

	/**
	 * Same empty state for the six-row layout, hiding rows 2 to 6.
	 */
	public void updateWith0CitiesForMax6Cities() {

		hideRow(2, 6);

		remoteViews.setViewVisibility(mCityIds[0], View.VISIBLE);
		remoteViews.setViewVisibility(mDateIds[0], View.GONE);
		remoteViews.setViewVisibility(mAmPmIds[0], View.GONE);
		remoteViews.setViewVisibility(mClockIconIds[0], View.GONE);
		remoteViews.setViewVisibility(mTimeIds[0], View.GONE);

		remoteViews.setTextViewText(mCityIds[0], getString(R.string.touch_to_add));

	}

	/**
	 * Same empty state for the nine-row layout.
	 */
	public void updateWith0CitiesForMax9Cities() {

		hideRow(2, 9);

		remoteViews.setViewVisibility(mCityIds[0], View.VISIBLE);
		remoteViews.setViewVisibility(mDateIds[0], View.GONE);
		remoteViews.setViewVisibility(mAmPmIds[0], View.GONE);
		remoteViews.setViewVisibility(mClockIconIds[0], View.GONE);
		remoteViews.setViewVisibility(mTimeIds[0], View.GONE);

		remoteViews.setTextViewText(mCityIds[0], getString(R.string.touch_to_add));

	}

	/**
	 * Same empty state for the twelve-row layout.
	 */
	public void updateWith0CitiesForMax12Cities() {

		hideRow(2, 12);

		remoteViews.setViewVisibility(mCityIds[0], View.VISIBLE);
		remoteViews.setViewVisibility(mDateIds[0], View.GONE);
		remoteViews.setViewVisibility(mAmPmIds[0], View.GONE);
		remoteViews.setViewVisibility(mClockIconIds[0], View.GONE);
		remoteViews.setViewVisibility(mTimeIds[0], View.GONE);

		remoteViews.setTextViewText(mCityIds[0], getString(R.string.touch_to_add));

	}

	/**
	 * Same empty state for the fifteen-row layout.
	 */
	public void updateWith0CitiesForMax15Cities() {

		hideRow(2, 15);

		remoteViews.setViewVisibility(mCityIds[0], View.VISIBLE);
		remoteViews.setViewVisibility(mDateIds[0], View.GONE);
		remoteViews.setViewVisibility(mAmPmIds[0], View.GONE);
		remoteViews.setViewVisibility(mClockIconIds[0], View.GONE);
		remoteViews.setViewVisibility(mTimeIds[0], View.GONE);

		remoteViews.setTextViewText(mCityIds[0], getString(R.string.touch_to_add));

	}

	/**
	 * Fills rows 1..endRow from indexes 0..endRow-1 of the packed arrays, so endRow must not
	 * exceed the listed-city count. Each row is shown, given its texts, coloured by
	 * checkForDayNight and sized.
	 */
	void updateRowsWithCityData(int endRow) {

		for (int i = 0; i < endRow; i++) {

			remoteViews.setViewVisibility(mRowIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mCityIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mTimeIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mDateIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mAmPmIds[i], View.VISIBLE);

			// The clock icon shows only with day/night view on; its sun or moon image is still set
			// later in either case.
			if (dayNightViewEnabled) {
				remoteViews.setViewVisibility(mClockIconIds[i], View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(mClockIconIds[i], View.GONE);
			}

			remoteViews.setTextViewText(mCityIds[i], cities[i]);

			remoteViews.setTextViewText(mTimeIds[i], timeText[i]);

			// In 12-hour mode the AM/PM view gets its text; in 24-hour mode it is cleared.
			if (currentTimeFormatSet == 12) {
				remoteViews.setTextViewText(mAmPmIds[i], amOrPm[i]);
			} else if (currentTimeFormatSet == 24) {
				remoteViews.setTextViewText(mAmPmIds[i], "");
			}

			if(mIsDisplayDate){
				remoteViews.setTextViewText(mDateIds[i], dateText[i]);
			} else {
				remoteViews.setTextViewText(mDateIds[i], lagTimes[i]);
			}

			// Colouring reads zones[i], so it depends on the same packed index as the texts.
			checkForDayNight(i, mRowImageIds[i], mCityIds[i], mTimeIds[i], mAmPmIds[i], mDateIds[i], mClockIconIds[i]);


			// Sizes are in raw pixels: 25, 30 or 36 for small, normal and large.
			if (fontSizeValue == R.dimen.font_size_small) {
				remoteViews.setTextViewTextSize(mCityIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				remoteViews.setTextViewTextSize(mTimeIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				remoteViews.setTextViewTextSize(mDateIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				remoteViews.setTextViewTextSize(mAmPmIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
			} else if (fontSizeValue == R.dimen.font_size_normal) {
				remoteViews.setTextViewTextSize(mCityIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
				remoteViews.setTextViewTextSize(mTimeIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
				remoteViews.setTextViewTextSize(mDateIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
				remoteViews.setTextViewTextSize(mAmPmIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
			} else if (fontSizeValue == R.dimen.font_size_large) {
				remoteViews.setTextViewTextSize(mCityIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
				remoteViews.setTextViewTextSize(mTimeIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
				remoteViews.setTextViewTextSize(mDateIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
				remoteViews.setTextViewTextSize(mAmPmIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
			}
		}
	}

	void hideRow(int startRow, int endRow) {
		// Hides rows startRow..endRow inclusive, both 1-based, by hiding only the row containers;
		// hideRow(2, 3) hides indexes 1 and 2.
		for (int i = (startRow - 1); i < endRow; i++) {
			remoteViews.setViewVisibility(mRowIds[i], View.GONE);
		}
	}

	// Colours the row as day or night from the city's local time and the configured start times.
	void checkForDayNight(int rowIndex, int rowImageId, int cityId, int timeId, int ampmId, int dateId, int clockIconId) {

		// Local hour and minute for the row's zone come from MethodFactory. The two configured
		// start times split the day into a day range and a night range, and the four branches
		// cover how they are ordered.
		DateTime dateTimeForCity = MethodFactory.getDateTimeObject(zones[rowIndex]);
		int hoursValueForCity = dateTimeForCity.getHourOfDay();
        int minutesValueForCity = dateTimeForCity.getMinuteOfHour();

		// Night starts later than day, for example day 7:30 and night 19:30: times from 7:30 up to
		// but not including 19:30 are day and all others are night. 7:15 fails the outer test at
		// the day hour and is night; 19:30 fails it at the night hour and is also night.
		if (nightStartsAtHour > dayStartsAtHour) {

			if ((hoursValueForCity <= nightStartsAtHour && hoursValueForCity >= dayStartsAtHour)
                    && !(hoursValueForCity == nightStartsAtHour && minutesValueForCity >= nightStartsAtMinute)
                    && !(hoursValueForCity == dayStartsAtHour && minutesValueForCity < dayStartsAtMinute)) {

				if (hoursValueForCity > dayStartsAtHour || hoursValueForCity < nightStartsAtHour
                        || (hoursValueForCity == dayStartsAtHour && minutesValueForCity >= dayStartsAtMinute)
                        || (hoursValueForCity == nightStartsAtHour && minutesValueForCity < nightStartsAtMinute)) {

					updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
				}

			} else {

				updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);

			}

		} else if (dayStartsAtHour > nightStartsAtHour) {

			// Day starts later than night, for example night 1:00 and day 9:00: times from 1:00 up
			// to 9:00 are night and the rest are day, so 8:59 is night and 9:00 is day.
			if((hoursValueForCity <= dayStartsAtHour && hoursValueForCity >= nightStartsAtHour)
                    && !(hoursValueForCity == dayStartsAtHour && minutesValueForCity >= dayStartsAtMinute)
                    && !(hoursValueForCity == nightStartsAtHour && minutesValueForCity < nightStartsAtMinute)) {

				if (hoursValueForCity > nightStartsAtHour || hoursValueForCity < dayStartsAtHour
                        || (hoursValueForCity == nightStartsAtHour && minutesValueForCity >= nightStartsAtMinute)
                        || (hoursValueForCity == dayStartsAtHour && minutesValueForCity < dayStartsAtMinute)) {

					updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
				}

			} else {

				updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}

		} else if (nightStartsAtMinute > dayStartsAtMinute) {

			// Both start in the same hour with night later, for example day 7:10 and night 7:40:
			// only 7:10 to 7:39 is day, and every other time is night.
			if(!(hoursValueForCity == dayStartsAtHour && minutesValueForCity < nightStartsAtMinute && minutesValueForCity >= dayStartsAtMinute)) {
				updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			} else if(minutesValueForCity >= dayStartsAtMinute && minutesValueForCity < nightStartsAtMinute) {
				updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}

		} else if (dayStartsAtMinute >= nightStartsAtMinute) {
			// Equal start times give day all the time.
			if(hoursValueForCity != dayStartsAtHour || minutesValueForCity >= dayStartsAtMinute || minutesValueForCity < nightStartsAtMinute) {
				// Day start at or after night start in the same hour, for example night 7:10 and
				// day 7:40: any time outside that hour's window, such as 7:05 or 8:00, is day.
				updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}

			// Night only inside that hour between the night and day minutes; 7:10 to 7:39 in the
			// example above.
			if(hoursValueForCity == dayStartsAtHour && minutesValueForCity >= nightStartsAtMinute && minutesValueForCity < dayStartsAtMinute) {
				updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}
		}
	}

	/**
	 * Picks the day or night colour pair when day/night view is on, otherwise the single pair,
	 * applies the stored opacities, then recolours the row background, the four text views and the
	 * clock icon.
	 */
	void updateRowWithDayNight(boolean isNight, int imageId, int cityId, int timeId, int ampmId, int dateId, int clockIconId) {

		if (dayNightViewEnabled) {
			if (!isNight) {
				bgColor = getColorWithOpacity(mBgColorDay, currentOpacityValue);
				selectedFontColor = getColorWithOpacity(mFontColorDay, fontOpacityValue);
			} else {
				bgColor = getColorWithOpacity(mBgColorNight, currentOpacityValue);
				selectedFontColor = getColorWithOpacity(mFontColorNight, fontOpacityValue);
			}
		} else {
			bgColor = getColorWithOpacity(mBgColor, currentOpacityValue);
			selectedFontColor = getColorWithOpacity(mFontColor, fontOpacityValue);
		}
		// The background is a generated rounded bitmap, rebuilt for every row on every update.
		remoteViews.setImageViewBitmap(imageId, getBackground(getApplicationContext(), bgColor));

		remoteViews.setInt(cityId, "setTextColor", selectedFontColor);
		remoteViews.setInt(timeId, "setTextColor", selectedFontColor);
		remoteViews.setInt(ampmId, "setTextColor", selectedFontColor);
		remoteViews.setInt(dateId, "setTextColor", selectedFontColor);

		// The sun or moon image is set even when the icon is hidden.
		if (!isNight) {
			remoteViews.setImageViewResource(clockIconId, R.drawable.sun);
		} else {
			remoteViews.setImageViewResource(clockIconId, R.drawable.moon);
		}
		// With a theme, this replaces the coloured bitmap just set with a fully transparent one,
		// so it must stay after the setImageViewBitmap above to take effect.
		if (customThemeApplied) {
			remoteViews.setImageViewBitmap(imageId, getBackground(getApplicationContext(), 0x00000000));

		}
	}

	/**
	 * Add opacity to given color. Opacity range 0-100
	 * 
	 * @param color color whose alpha is replaced
	 * @param colorA opacity, 0-100
	 * @return the color with the given opacity
	 */
	static int getColorWithOpacity(int color, int colorA) {
		String _color, _colorA;

		// Converts the opacity into an alpha byte and splices it into the hex string. 60 gives
		// (int)(0.6 * 255) = 153, hex 99, so 0xFF000000 becomes #99000000. 5 gives 12, hex c,
		// padded to 0c, and 100 gives ff. substring(2) drops the first two hex digits, which are
		// the alpha only when toHexString returns eight digits, that is when the input alpha is at
		// least 0x10.
		_color = Integer.toHexString(color);
		_colorA = Integer.toHexString((int) ((colorA / 100.0f) * 255));

		if (_colorA.length() < 2) {
			_colorA = "0" + _colorA;
		}

		return Color.parseColor("#" + _colorA + _color.substring(2));
	}

	/**
	 * Create bitmap from color
	 * 
	 * @param context context used to read the display width
	 * @param color fill color
	 * @return bitmap half as wide as the display, or null on failure
	 */
	public static Bitmap getBackground(Context context, int color) {
		// The bitmap is half the default display's width and a fixed 25 pixels high.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		int width = display.getWidth() / 2;

		Bitmap bg = null;
		try {
			bg = Bitmap.createBitmap(width, 25, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bg);

			GradientDrawable grad;
			// Two equal gradient stops give a solid fill, drawn as a rectangle with 5-pixel
			// rounded corners.
			grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { color, color });
			grad.setShape(GradientDrawable.RECTANGLE);
			grad.setCornerRadius(5f);
			grad.setBounds(0, 0, bg.getWidth(), bg.getHeight());
			grad.setFilterBitmap(true);
			grad.setDither(true);
			grad.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, null is returned and passed on as is to setImageViewBitmap.
			bg = null;
		}
		return bg;
	}

	public void setPendingIntentForWidgetTap(int counter, int maxCities) {

		// Both intents open ThreeCitiesWidgetSettingsPage with this widget's id and flag 1. Using
		// the widget id as the request code keeps widgets from sharing one PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		Intent rowIntent = new Intent(this, ThreeCitiesWidgetSettingsPage.class);
		rowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds[counter]);
		rowIntent.putExtra("flag", 1);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, widgetIds[counter], rowIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent dateIntent = new Intent(this, ThreeCitiesWidgetSettingsPage.class);
		dateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds[counter]);
		dateIntent.putExtra("flag", 1);
		PendingIntent datePendingIntent = PendingIntent.getActivity(this, widgetIds[counter], dateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// City, time and clock-icon views get the first intent; the date views and the widget root
		// get the second.
		setIntent(true, maxCities, pendingIntent);
		setIntent(false, maxCities, datePendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.Widget, datePendingIntent);

	}

	/**
	 * Attaches the intent to rows 1..endRow. endRow is the raw per-widget setting, read from the
	 * id tables of up to fifteen entries.
	 */
	void setIntent(boolean forCityViews, int endRow, PendingIntent intent) {
		if (forCityViews) {
			for (int i = 0; i < endRow; i++) {
				remoteViews.setOnClickPendingIntent(mCityIds[i], intent);
				remoteViews.setOnClickPendingIntent(mTimeIds[i], intent);
				remoteViews.setOnClickPendingIntent(mClockIconIds[i], intent);
			}
		} else {
			for (int i = 0; i < endRow; i++) {
				remoteViews.setOnClickPendingIntent(mDateIds[i], intent);
			}
		}
	}

	private void checkForBgThemeAndSetBg() {
		// Theme numbers 1 to 6 set a drawable on the localtimelayout view, and other non-zero
		// numbers leave the layout's image. With no theme, resource id 0 is passed instead.
		if (customThemeApplied) {
			switch (bgTheme) {
			case 1:
				remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.wooden_theme);
				break;

			case 2:
				remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.steel_theme);
				break;

			case 3:
				remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.brick_theme);
				break;

			case 4:
				remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.nature_theme);
				break;

			case 5:
				remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.chocolate_theme);
				break;

			case 6:
				remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.kitty_theme);
				break;

			default:
				break;
			}
		} else {
			remoteViews.setImageViewResource(R.id.localtimelayout, 0x00000000);
		}
	}
}
