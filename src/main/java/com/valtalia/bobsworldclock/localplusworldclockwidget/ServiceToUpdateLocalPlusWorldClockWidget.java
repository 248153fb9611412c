/*
 * Refreshes every placed instance of the local-plus-world-clock home screen widget once and then
 * stops itself. onStart reads display settings from the "localPlusGlobalPref" preferences and
 * loads the favorite city records from the database. It packs the cities to be listed into
 * parallel arrays of zone, name, time, date, am/pm and lag text. For each widget id it picks a 4,
 * 8, 12 or 16 row layout from a per-widget setting, fills or hides rows, sets a sun or moon icon
 * per city, the local header, the background and the tap intents, then pushes the views to
 * AppWidgetManager. All of this goes through the rv field, so an updateForMax method must create
 * rv before anything else writes to it.
 */
package com.valtalia.bobsworldclock.localplusworldclockwidget;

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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclock.app.DatabaseHandler;
import com.valtalia.bobsworldclock.app.FavoriteCityRecord;
import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class ServiceToUpdateLocalPlusWorldClockWidget extends Service {

	/**
	 * Header texts for the device's default time zone, recomputed on each onStart and shared as
	 * static fields.
	 */
	public static String currentAmPm, currentDay, currentDate,
			currentTime;

	/**
	 * Parallel arrays sized to the number of favorite records. Only the first n slots are filled,
	 * where n is the number of listed cities, in record order. Index i therefore refers to the
	 * same city in zones, cities, timeText, dateText, amOrPm and lagTimes.
	 */
	public static String cities[];

	public static String zones[];

	public static String timeText[];
	public static String dateText[];
	public static String amOrPm[];

	Context context;

	int time;
	int localCurrentTime;
	int date;
	/**
	 * The header shows am/pm text only when this is 12. Rows show it for 12, blank it for 24, and
	 * leave the layout's text for any other value.
	 */
	public static int currentTimeFormatSet = 12;
	int localCurrentDate;
	int amPm;
	int localCurrentAmPm;

	FavoriteCityRecord[] favoriteCityRecord;
	

	DatabaseHandler dbHandler;
	SharedPreferences appPreferences, defaultPreferences;

	SharedPreferences.Editor appPreferencesEditor, defaultSharedPrefsEditor;

	/**
	 * Offset text per listed city, with " hrs" appended; it is shown in place of the date when
	 * isDisplayDate is false.
	 */
	String[] lagTimes;
	
	/**
	 * Views for the widget currently being built. Each updateForMax method replaces it with a new
	 * RemoteViews, so every widget id starts from a fresh layout.
	 */
	RemoteViews rv;
	
	int[] widgetIds;
	ComponentName thisWidget;
	AppWidgetManager appWidgetManager;
	AppWidgetManager widgetManager;

	/**
	 * Base colors before opacity is applied; onStart overwrites them from preferences each time it
	 * runs.
	 */
	static int mBgColor = Color.BLACK;
	static int mFontColor = Color.WHITE;
	/**
	 * Per-row view ids, with index 0 as row 1. Each of the seven arrays holds 16 entries, which is
	 * the most rows any layout here fills.
	 */
	int mRowIds[];
	int mCityIds[];
	int mClockIconIds[];
	int mTimeIds[];
	int mDateIds[];
	int mAmPmIds[];
	int mDividerIds[];	
	public String LOCAL_PLUS_FOUR_CITIES_WIDGET = "localplusfourcitieswidget";
	
	/**
	 * Opacity percentages from 0 to 100; onStart replaces these initial values with the stored
	 * ones, defaulting to 15 and 80.
	 */
	int currentOpacityValue = 60;
	int currentFontOpacityValue = 60;
	boolean dayNightViewEnabled = true;
	/**
	 * The stored background and font colors with their opacity applied by getColorWithOpacity.
	 */
	int bgColor;
	int selectedFontColor;
	int fontSizeValue;
	boolean isDisplayDate = true;
	/**
	 * 0 draws a plain bitmap in bgColor, 1 to 6 select a themed drawable, and any other value
	 * falls back to the bitmap.
	 */
	int backgroundTheme;
	
	/**
	 * Start of the day and night periods, defaulting to 7:30 and 19:30. checkForDayNight compares
	 * them with each city's local hour and minute.
	 */
	int dayStartsAtHour;
	int dayStartsAtMinute;
	int nightStartsAtHour;
	int nightStartsAtMinute;

	/**
	 * Returns null, so this service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Does the whole refresh in one pass. If any step throws, the trace is printed and the
	 * remaining widgets are skipped, but the database is still closed and the service still stops.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			mRowIds = new int[] { R.id.citydetail1, R.id.citydetail2,
					R.id.citydetail3, R.id.citydetail4, R.id.citydetail5,
					R.id.citydetail6, R.id.citydetail7, R.id.citydetail8,
					R.id.citydetail9, R.id.citydetail10, R.id.citydetail11,
					R.id.citydetail12, R.id.citydetail13, R.id.citydetail14,
					R.id.citydetail15, R.id.citydetail16 };

			mCityIds = new int[] { R.id.city1, R.id.city2, R.id.city3, R.id.city4,
					R.id.city5, R.id.city6, R.id.city7, R.id.city8, R.id.city9,
					R.id.city10, R.id.city11, R.id.city12, R.id.city13,
					R.id.city14, R.id.city15, R.id.city16 };

			mClockIconIds = new int[] { R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4,
					R.id.dot5, R.id.dot6, R.id.dot7, R.id.dot8, R.id.dot9,
					R.id.dot10, R.id.dot11, R.id.dot12, R.id.dot13, R.id.dot14,
					R.id.dot15, R.id.dot16 };

			mTimeIds = new int[] { R.id.time1, R.id.time2, R.id.time3, R.id.time4,
					R.id.time5, R.id.time6, R.id.time7, R.id.time8, R.id.time9,
					R.id.time10, R.id.time11, R.id.time12, R.id.time13,
					R.id.time14, R.id.time15, R.id.time16 };

			mDateIds = new int[] { R.id.date1, R.id.date2, R.id.date3, R.id.date4,
					R.id.date5, R.id.date6, R.id.date7, R.id.date8, R.id.date9,
					R.id.date10, R.id.date11, R.id.date12, R.id.date13,
					R.id.date14, R.id.date15, R.id.date16 };

			mAmPmIds = new int[] { R.id.ampm1, R.id.ampm2, R.id.ampm3, R.id.ampm4,
					R.id.ampm5, R.id.ampm6, R.id.ampm7, R.id.ampm8, R.id.ampm9,
					R.id.ampm10, R.id.ampm11, R.id.ampm12, R.id.ampm13,
					R.id.ampm14, R.id.ampm15, R.id.ampm16 };
			
			mDividerIds = new int[] { R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4,
					R.id.divider5, R.id.divider6, R.id.divider7, R.id.divider8, R.id.divider9,
					R.id.divider10,	R.id.divider11,	R.id.divider12,	R.id.divider13,
					R.id.divider14,	R.id.divider15,	R.id.divider16 };

			context = getApplicationContext();

			appPreferences = getSharedPreferences("App_Prefs",Context.MODE_PRIVATE);
			appPreferencesEditor = appPreferences.edit();
			SharedPreferences localPlusPref = getApplicationContext().getSharedPreferences("localPlusGlobalPref", MODE_PRIVATE);
			
			// Defaults apply when the settings screen has never stored a value: 15% background
			// opacity, 80% font opacity, 12-hour time, icons on, date shown.
			currentOpacityValue = localPlusPref.getInt("opacityValue", 15);
			currentFontOpacityValue = localPlusPref.getInt("opacityFontValue", 80);
			currentTimeFormatSet = localPlusPref.getInt("timeformatset", 12);
			dayNightViewEnabled = localPlusPref.getBoolean("daynightview", true);

			mBgColor = localPlusPref.getInt("bg_color", Color.BLACK);
			
			mFontColor = localPlusPref.getInt("font_color", Color.WHITE);
			fontSizeValue = localPlusPref.getInt("font_size", 12);
			isDisplayDate = localPlusPref.getBoolean("IsDisplayDate", true);
			backgroundTheme = localPlusPref.getInt("backgroundTheme", 0);
			
			// Example: black with opacity 15 gives 0.15*255 = 38, which is hex 26, so the result
			// is "#26000000".
			bgColor = getColorWithOpacity(mBgColor, currentOpacityValue);
			selectedFontColor = getColorWithOpacity(mFontColor , currentFontOpacityValue);
			

			dayStartsAtHour = localPlusPref.getInt("selected_hour_day", 7);
			dayStartsAtMinute = localPlusPref.getInt("selected_minute_day", 30);
			nightStartsAtHour = localPlusPref.getInt("selected_hour_night", 19);
			nightStartsAtMinute = localPlusPref.getInt("selected_minute_night", 30);

			appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			thisWidget = new ComponentName(getApplicationContext(), LocalPlusWorldClockWidgetProvider.class);
			// Ids of every placed instance of this widget provider. If there are none, the
			// per-widget loop below does nothing.
			widgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(thisWidget);

			defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			defaultSharedPrefsEditor = defaultPreferences.edit();
		
			dbHandler = new DatabaseHandler(this);
			// The array sizes come from this count, and getRecord is called with ids 1 through
			// this count.
			int numberOfCitiesInApp = dbHandler.getFavoritesCount();  
			favoriteCityRecord = new FavoriteCityRecord[numberOfCitiesInApp];
			int numberOfFavCitiesInApp = 0;
			zones = new String[numberOfCitiesInApp];
			cities = new String[numberOfCitiesInApp];
			timeText = new String[numberOfCitiesInApp];
			dateText  = new String[numberOfCitiesInApp];
			amOrPm = new String[numberOfCitiesInApp];
			lagTimes = new String[numberOfCitiesInApp];

			String currentTimeZoneID = TimeZone.getDefault().getID();
			currentTime = MethodFactory.returnTimeText(currentTimeZoneID, currentTimeFormatSet);
			currentAmPm = MethodFactory.returnAMorPM(currentTimeZoneID);
			currentDay = MethodFactory.returnFullDayText(currentTimeZoneID);

			String displayLanguage = Locale.getDefault().getDisplayLanguage();
			// For a non-English display language the day text comes from returnDayText instead.
			// The mapping below still matches only the seven English names, and any other value is
			// shown as it came.
			if (!displayLanguage.equalsIgnoreCase("English")) {
				currentDay = MethodFactory.returnDayText(currentTimeZoneID);
			}

			// Replace the English day name with its localized string
			if (currentDay.equalsIgnoreCase("Sunday")) {
				currentDay = getString(R.string.sunday);
			} else if (currentDay.equalsIgnoreCase("Monday")) {
				currentDay = getString(R.string.monday);
			} else if (currentDay.equalsIgnoreCase("Tuesday")) {
				currentDay = getString(R.string.tuesday);
			} else if (currentDay.equalsIgnoreCase("Wednesday")) {
				currentDay = getString(R.string.wednesday);
			} else if (currentDay.equalsIgnoreCase("Thursday")) {
				currentDay = getString(R.string.thursday);
			} else if (currentDay.equalsIgnoreCase("Friday")) {
				currentDay = getString(R.string.friday);
			} else if (currentDay.equalsIgnoreCase("Saturday")) {
				currentDay = getString(R.string.saturday);
			}

			currentDate = MethodFactory.returnDateText(currentTimeZoneID);

			int favCount = 0;
			boolean isHiddenOnWidget;
			// Listed cities are packed to the front: favCount advances only for a listed record.
			// With showOnWidget values 0, 1, 0, records 1 and 3 land at indices 0 and 1.
			for (int count = 0; count < numberOfCitiesInApp; count++) {

				PreferenceManager.getDefaultSharedPreferences(this);
				favoriteCityRecord[count] = dbHandler.getRecord( count + 1 );
				// A getShowOnWidget value of 0 gives false here, and the city is then listed.
				isHiddenOnWidget = favoriteCityRecord[count].getShowOnWidget() == 0 ? false
						: true;

				if ( !isHiddenOnWidget ) {

					zones[favCount] = favoriteCityRecord[count].getTimeZoneId();
					cities[favCount] = favoriteCityRecord[count].getCityName();

					timeText[favCount] = MethodFactory.returnTimeText(zones[favCount],
							currentTimeFormatSet);
					dateText[favCount] = MethodFactory.returnDateText(zones[favCount]);
					amOrPm[favCount] = MethodFactory.returnAMorPM(zones[favCount]);
					lagTimes[favCount] = MethodFactory.returnLagTime(zones[favCount]) + " hrs";
					
					
					favCount++;
					numberOfFavCitiesInApp++;
				}
			}

			// Each widget instance is built and pushed separately, because each one may have its
			// own row count.
			for(int counter = 0; counter < widgetIds.length; counter++) {
				
				int maxNoOfCities = 4;
				try {
					// The row count is stored under the widget id written as a decimal string,
					// defaulting to 4. Any stored value other than 4, 8, 12 or 16 falls to the
					// default branch and uses the 4-row layout.
					maxNoOfCities = localPlusPref.getInt(Integer.toString(widgetIds[counter]), 4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
	
				switch(maxNoOfCities) {
				
					case 4: 
						updateForMax4Cities(numberOfFavCitiesInApp);
						break;
						
					case 8: 
						updateForMax8Cities(numberOfFavCitiesInApp);
						break;
						
					
					case 12: 
						updateForMax12Cities(numberOfFavCitiesInApp);
						break;
						
					case 16: 
						updateForMax16Cities(numberOfFavCitiesInApp);
						break;		
						
					default: 
						updateForMax4Cities(numberOfFavCitiesInApp); 
						break;	
				}
			
	
				// The header is written after the switch because rv is only created inside the
				// chosen updateForMax method.
				rv.setTextViewText(R.id.localday, currentDay);
				rv.setTextViewText(R.id.localtime, currentTime);
				rv.setTextViewText(R.id.localtimezone, currentDate);
				
				if(currentTimeFormatSet == 12) {
					rv.setTextViewText(R.id.ampm, currentAmPm);
				} else {
					rv.setTextViewText(R.id.ampm, "");
				}
	
				rv.setInt(R.id.localday, "setTextColor", selectedFontColor);
				rv.setInt(R.id.localtime, "setTextColor", selectedFontColor);
				rv.setInt(R.id.localtimezone, "setTextColor", selectedFontColor);
				rv.setInt(R.id.ampm, "setTextColor", selectedFontColor);
	
				// Row tap intents are set for maxNoOfCities rows, even when some of those rows are
				// hidden.
				setPendingIntentForWidgetTap(counter, maxNoOfCities);
				
				appWidgetManager.updateAppWidget(widgetIds[counter], rv);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after both success and failure. Since the service stops here, every refresh needs a
		// new start.
		dbHandler.close();
		stopSelf();

	}
	
	/**
	 * Builds the 4-row layout. For n listed cities it fills min(n, 4) rows and hides rows n+1 to
	 * 4; 0 cities shows the empty prompt. Example: 2 cities fills rows 1-2 and hides rows 3-4. 6
	 * cities hits the default branch and fills only 4.
	 */
	void updateForMax4Cities(int noFavCities) {
		
		rv = new RemoteViews(getPackageName(), R.layout.widget_localplusworldclock);

		switch(noFavCities) {
		
		case 0 : updateWith0CitiesForMax4Cities();
				 break;
		case 1 : updateRowsWithCityData(1);
				 hideRow(2,4);
				 break;
		case 2 : updateRowsWithCityData(2);
				 hideRow(3,4);
				 break;
		case 3 : updateRowsWithCityData(3);
				 hideRow(4,4);
				 break;
		case 4 : updateRowsWithCityData(4);
				 break;
		default: updateRowsWithCityData(4);
			     break;
		}
		
	}
	
	/**
	 * Empty state for the 4-row layout. Rows 2-4 are hidden, and row 1 keeps only its city text,
	 * which is replaced by the touch_to_add prompt. The icon, date, time and am/pm views are
	 * hidden.
	 */
	public void updateWith0CitiesForMax4Cities(){
		
		hideRow(2,4);
		rv.setViewVisibility(R.id.dot1, View.GONE);
		rv.setViewVisibility(R.id.date1, View.GONE);
		rv.setViewVisibility(R.id.time1, View.GONE);
		rv.setViewVisibility(R.id.ampm1, View.GONE);
		rv.setViewVisibility(R.id.citydetail1, View.VISIBLE);	
		rv.setViewVisibility(R.id.city1, View.VISIBLE);
		rv.setTextViewText(R.id.city1, getString(R.string.touch_to_add));
		
		// Of the empty states, only this 4-row one applies the chosen theme. The 8, 12 and 16 row
		// empty states always draw the bgColor bitmap.
		switch(backgroundTheme) {

		case 0: rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));
				break;
		case 1: rv.setImageViewResource(R.id.localtimelayout, R.drawable.wooden_theme);
				break;
		case 2: rv.setImageViewResource(R.id.localtimelayout, R.drawable.steel_theme);
				break;
		case 3: rv.setImageViewResource(R.id.localtimelayout, R.drawable.brick_theme);
				break;
		case 4: rv.setImageViewResource(R.id.localtimelayout, R.drawable.nature_theme);
				break;
		case 5: rv.setImageViewResource(R.id.localtimelayout, R.drawable.chocolate_theme);
				break;
		case 6: rv.setImageViewResource(R.id.localtimelayout, R.drawable.kitty_theme);
				break;

		default: rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));
				 break;
				
		}

	}
	
	
	
	/**
	 * Same scheme as updateForMax4Cities for the 8-row layout. Example: 5 cities fills rows 1-5
	 * and hides rows 6-8.
	 */
	void updateForMax8Cities(int noFavCities) {
		
		rv = new RemoteViews(getPackageName(), R.layout.widget_localplusworldclock8cities);

		switch(noFavCities) {
			
			case 0 : updateWith0CitiesForMax8Cities();
					 break;
			case 1 : updateRowsWithCityData(1);
					 hideRow(2,8);
					 break;
			case 2 : updateRowsWithCityData(2);
					 hideRow(3,8);
					 break;
			case 3 : updateRowsWithCityData(3);
					 hideRow(4,8);
					 break;
			case 4 : updateRowsWithCityData(4);
					 hideRow(5,8);
					 break;
			case 5 : updateRowsWithCityData(5);
					 hideRow(6,8);
					 break;
			case 6 : updateRowsWithCityData(6);
					 hideRow(7,8);
					 break;
			case 7 : updateRowsWithCityData(7);
					 hideRow(8,8);
					 break;
			case 8 : updateRowsWithCityData(8);
					 break;
			default: updateRowsWithCityData(8);
					 break;
		}
		
	}
	
	/**
	 * Empty state for the 8-row layout: rows 2-8 are hidden and row 1 shows only the touch_to_add
	 * prompt over a plain bgColor background.
	 */
	public void updateWith0CitiesForMax8Cities(){
		
		hideRow(2,8);
		rv.setViewVisibility(R.id.dot1, View.GONE);
		rv.setViewVisibility(R.id.date1, View.GONE);
		rv.setViewVisibility(R.id.time1, View.GONE);
		rv.setViewVisibility(R.id.ampm1, View.GONE);
		rv.setViewVisibility(R.id.citydetail1, View.VISIBLE);	
		rv.setViewVisibility(R.id.city1, View.VISIBLE);
		rv.setTextViewText(R.id.city1, getString(R.string.touch_to_add));

		rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));

	}
	
	/**
	 * Same scheme for the 12-row layout: n cities fills min(n, 12) rows and hides the rows after
	 * n.
	 */
	void updateForMax12Cities(int noFavCities) {
		
		rv = new RemoteViews(getPackageName(), R.layout.widget_localplusworldclock12cities);

		switch(noFavCities) {
		
			case 0 : updateWith0CitiesForMax12Cities();
			         break;
			case 1 : updateRowsWithCityData(1);
					 hideRow(2,12);
					 break;
			case 2 : updateRowsWithCityData(2);
					 hideRow(3,12);
					 break;
			case 3 : updateRowsWithCityData(3);
					 hideRow(4,12);
					 break;
			case 4 : updateRowsWithCityData(4);
					 hideRow(5,12);
					 break;
			case 5 : updateRowsWithCityData(5);
					 hideRow(6,12);
					 break;
			case 6 : updateRowsWithCityData(6);
					 hideRow(7,12);
					 break;
			case 7 : updateRowsWithCityData(7);
					 hideRow(8,12);
					 break;
			case 8 : updateRowsWithCityData(8);
					 hideRow(9,12);
					 break;
			case 9 : updateRowsWithCityData(9);
					 hideRow(10,12);
					 break;
			case 10 : updateRowsWithCityData(10);
					 hideRow(11,12);
					 break;
			case 11 : updateRowsWithCityData(11);
					 hideRow(12,12);
					 break;
			case 12 : updateRowsWithCityData(12);
					 break;
			default: updateRowsWithCityData(12);
					 break;
		}

	}
	
	/**
	 * Empty state for the 12-row layout: rows 2-12 are hidden, the prompt appears in row 1, and
	 * the background is always the bgColor bitmap.
	 */
	public void updateWith0CitiesForMax12Cities(){
		
		hideRow(2,12);
		rv.setViewVisibility(R.id.dot1, View.GONE);
		rv.setViewVisibility(R.id.date1, View.GONE);
		rv.setViewVisibility(R.id.time1, View.GONE);
		rv.setViewVisibility(R.id.ampm1, View.GONE);
		rv.setViewVisibility(R.id.citydetail1, View.VISIBLE);	
		rv.setViewVisibility(R.id.city1, View.VISIBLE);
		rv.setTextViewText(R.id.city1, getString(R.string.touch_to_add));

		rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));

	}
	
	/**
	 * Same scheme for the 16-row layout, the largest one. More than 16 listed cities still fill
	 * only 16 rows.
	 */
	void updateForMax16Cities(int noFavCities) {
		
		rv = new RemoteViews(getPackageName(), R.layout.widget_localplusworldclock16cities);

		switch(noFavCities) {
		
			case 0 : updateWith0CitiesForMax16Cities();
					 break;
			case 1 : updateRowsWithCityData(1);
					 hideRow(2,16);
					 break;
			case 2 : updateRowsWithCityData(2);
					 hideRow(3,16);
					 break;
			case 3 : updateRowsWithCityData(3);
					 hideRow(4,16);
					 break;
			case 4 : updateRowsWithCityData(4);
					 hideRow(5,16);
					 break;
			case 5 : updateRowsWithCityData(5);
					 hideRow(6,16);
					 break;
			case 6 : updateRowsWithCityData(6);
					 hideRow(7,16);
					 break;
			case 7 : updateRowsWithCityData(7);
					 hideRow(8,16);
					 break;
			case 8 : updateRowsWithCityData(8);
					 hideRow(9,16);
					 break;
			case 9 : updateRowsWithCityData(9);
					 hideRow(10,16);
					 break;
			case 10: updateRowsWithCityData(10);
					 hideRow(11,16);
					 break;
			case 11: updateRowsWithCityData(11);
					 hideRow(12,16);
					 break;
			case 12: updateRowsWithCityData(12);
					 hideRow(13,16);
					 break;
			case 13: updateRowsWithCityData(13);
					 hideRow(14,16);
					 break;
			case 14: updateRowsWithCityData(14);
					 hideRow(15,16);
					 break;
			case 15: updateRowsWithCityData(15);
					 hideRow(16,16);
					 break;
			case 16: updateRowsWithCityData(16);
					 break;
			default: updateRowsWithCityData(16);
					 break;
		}

	}
	
	/**
	 * Empty state for the 16-row layout: rows 2-16 are hidden, the prompt appears in row 1, and
	 * the background is always the bgColor bitmap.
	 */
	public void updateWith0CitiesForMax16Cities(){
		
		hideRow(2,16);
		rv.setViewVisibility(R.id.dot1, View.GONE);
		rv.setViewVisibility(R.id.date1, View.GONE);
		rv.setViewVisibility(R.id.time1, View.GONE);
		rv.setViewVisibility(R.id.ampm1, View.GONE);
		rv.setViewVisibility(R.id.citydetail1, View.VISIBLE);	
		rv.setViewVisibility(R.id.city1, View.VISIBLE);
		rv.setTextViewText(R.id.city1, getString(R.string.touch_to_add));

		rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));

	}
		
	/**
	 * Fills rows 1 to endRow from the packed city arrays, then sets the background. Callers pass
	 * at most the number of listed cities, so every index read here has been filled in onStart.
	 */
	void updateRowsWithCityData(int endRow) {
		
		for(int counter = 0; counter < endRow; counter++) {
			
			rv.setViewVisibility(mRowIds[counter], View.VISIBLE);
			rv.setViewVisibility(mCityIds[counter], View.VISIBLE);
			rv.setViewVisibility(mTimeIds[counter], View.VISIBLE);
			rv.setViewVisibility(mDateIds[counter], View.VISIBLE);
			rv.setViewVisibility(mAmPmIds[counter], View.VISIBLE);
			rv.setViewVisibility(mDividerIds[counter], View.VISIBLE);
			
			// With the day/night view off the icon is hidden, but checkForDayNight below still
			// sets its image.
			if(dayNightViewEnabled) {
				rv.setViewVisibility(mClockIconIds[counter] , View.VISIBLE);
			} else {
				rv.setViewVisibility(mClockIconIds[counter] , View.GONE);
			}
			
			rv.setTextViewText(mCityIds[counter], cities[counter]);
			rv.setTextViewText(mTimeIds[counter], timeText[counter]);
			
			if(currentTimeFormatSet == 12) {
				rv.setTextViewText(mAmPmIds[counter], amOrPm[counter]);
			} else if(currentTimeFormatSet == 24) {
				rv.setTextViewText(mAmPmIds[counter], "");
			} 
			// The date view shows either the city's date or its offset text such as "+5 hrs",
			// depending on the stored IsDisplayDate setting.
			if(isDisplayDate) {
				rv.setTextViewText(mDateIds[counter], dateText[counter]);
			}else {
				rv.setTextViewText(mDateIds[counter], lagTimes[counter]);
			}
			
			
			// rowIndex is a packed index, so zones[counter] is this row's city zone.
			checkForDayNight(counter, mClockIconIds[counter]);
			
			
			rv.setInt(mCityIds[counter], "setTextColor", selectedFontColor);
			rv.setInt(mTimeIds[counter], "setTextColor", selectedFontColor);
			rv.setInt(mAmPmIds[counter], "setTextColor", selectedFontColor);
			rv.setInt(mDateIds[counter], "setTextColor", selectedFontColor);
			
			// fontSizeValue is compared with resource ids, not sizes. The size unit is
			// TypedValue.COMPLEX_UNIT_PX, so these are 25, 30 and 36 pixels. The default 12 is no
			// resource id, so it leaves the layout's size.
			if(fontSizeValue == R.dimen.font_size_small) {
				rv.setTextViewTextSize(mCityIds[counter], TypedValue.COMPLEX_UNIT_PX, (25));
				rv.setTextViewTextSize(mTimeIds[counter], TypedValue.COMPLEX_UNIT_PX, (25));
				rv.setTextViewTextSize(mDateIds[counter], TypedValue.COMPLEX_UNIT_PX, (25));
				rv.setTextViewTextSize(mAmPmIds[counter], TypedValue.COMPLEX_UNIT_PX, (25));
			} else if(fontSizeValue == R.dimen.font_size_normal) {
				rv.setTextViewTextSize(mCityIds[counter], TypedValue.COMPLEX_UNIT_PX, (30));
				rv.setTextViewTextSize(mTimeIds[counter], TypedValue.COMPLEX_UNIT_PX, (30));
				rv.setTextViewTextSize(mDateIds[counter], TypedValue.COMPLEX_UNIT_PX, (30));
				rv.setTextViewTextSize(mAmPmIds[counter], TypedValue.COMPLEX_UNIT_PX, (30));
			} else if(fontSizeValue == R.dimen.font_size_large) {
				rv.setTextViewTextSize(mCityIds[counter], TypedValue.COMPLEX_UNIT_PX, (36));
				rv.setTextViewTextSize(mTimeIds[counter], TypedValue.COMPLEX_UNIT_PX, (36));
				rv.setTextViewTextSize(mDateIds[counter], TypedValue.COMPLEX_UNIT_PX, (36));
				rv.setTextViewTextSize(mAmPmIds[counter], TypedValue.COMPLEX_UNIT_PX, (36));
			}
		}

		
		
		// Runs once after all rows, so the theme is applied whatever the row count.
		switch(backgroundTheme) {

			case 0: rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));
					break;
			case 1: rv.setImageViewResource(R.id.localtimelayout, R.drawable.wooden_theme);
					break;
			case 2: rv.setImageViewResource(R.id.localtimelayout, R.drawable.steel_theme);
					break;
			case 3: rv.setImageViewResource(R.id.localtimelayout, R.drawable.brick_theme);
					break;
			case 4: rv.setImageViewResource(R.id.localtimelayout, R.drawable.nature_theme);
					break;
			case 5: rv.setImageViewResource(R.id.localtimelayout, R.drawable.chocolate_theme);
					break;
			case 6: rv.setImageViewResource(R.id.localtimelayout, R.drawable.kitty_theme);
					break;

			default: rv.setImageViewBitmap(R.id.localtimelayout, getBackground(getApplicationContext(), bgColor));
					 break;
					
		}
	}
	
	/**
	 * Both bounds are 1-based and inclusive. hideRow(3, 8) hides array indices 2 to 7. Only the
	 * row container and its divider are set to GONE.
	 */
	void hideRow(int startRow, int endRow) {
		for (int counter = (startRow-1); counter < endRow; counter++) {
			rv.setViewVisibility(mRowIds[counter], View.GONE);
			rv.setViewVisibility(mDividerIds[counter], View.GONE);
		}
	}
	
	// Shows a sun or a moon icon depending on whether the city's time lies in the configured day period
	void checkForDayNight(int rowIndex, int clockIconID) {
	
		// The city's current local hour and minute are compared with the configured period starts;
		// the compared values are hour and minute only, not seconds.
		DateTime dateTimeForCity = MethodFactory.getDateTimeObject(zones[rowIndex]);
		int hoursValueForCity = dateTimeForCity.getHourOfDay();
		int minutesValueForCity = dateTimeForCity.getMinuteOfHour();

		// Day period falls inside the calendar day, for example 7:30 to 19:30. The sun shows from
		// 7:30 through 19:29 and the moon otherwise, so 19:30 and 7:29 both give the moon.
		if(nightStartsAtHour > dayStartsAtHour) {
			if(hoursValueForCity <= nightStartsAtHour && hoursValueForCity >= dayStartsAtHour
							&& !(hoursValueForCity == nightStartsAtHour && minutesValueForCity >= nightStartsAtMinute) 
							&& !(hoursValueForCity == dayStartsAtHour && minutesValueForCity < dayStartsAtMinute)) {
				
				if(hoursValueForCity > dayStartsAtHour 
						|| hoursValueForCity < nightStartsAtHour 
						|| (hoursValueForCity == dayStartsAtHour && minutesValueForCity >= dayStartsAtMinute)
						|| (hoursValueForCity == nightStartsAtHour && minutesValueForCity < nightStartsAtMinute)) {
					
					rv.setImageViewResource(clockIconID, R.drawable.sun);
				}
				
			} else {
				rv.setImageViewResource(clockIconID, R.drawable.moon);
			}
		} else if(dayStartsAtHour > nightStartsAtHour) {
			if(hoursValueForCity <= dayStartsAtHour 
					&& hoursValueForCity >= nightStartsAtHour
					&& !(hoursValueForCity == dayStartsAtHour && minutesValueForCity >= dayStartsAtMinute) 
					&& !(hoursValueForCity == nightStartsAtHour && minutesValueForCity < nightStartsAtMinute)) {
				
				if(hoursValueForCity > nightStartsAtHour 
						|| hoursValueForCity < dayStartsAtHour 
						|| (hoursValueForCity == nightStartsAtHour && minutesValueForCity >= nightStartsAtMinute) 
						|| (hoursValueForCity == dayStartsAtHour && minutesValueForCity < dayStartsAtMinute)) {
				
					rv.setImageViewResource(clockIconID, R.drawable.moon);
				}
				
			} else {
				rv.setImageViewResource(clockIconID, R.drawable.sun);
			}
		} else {
		

		// When both start in the same hour, the period between them lies within that hour: with day
		// at 7:10 and night at 7:50, only 7:10 to 7:49 shows the sun. If the minutes are equal too,
		// the sun shows all the time.
		if(nightStartsAtMinute > dayStartsAtMinute) {
			if(hoursValueForCity == dayStartsAtHour && minutesValueForCity < nightStartsAtMinute
					&& minutesValueForCity >= dayStartsAtMinute) {
				
				if(minutesValueForCity >= dayStartsAtMinute 
						&& minutesValueForCity < nightStartsAtMinute) {

					rv.setImageViewResource(clockIconID, R.drawable.sun);
				}
				
			} else {
				rv.setImageViewResource(clockIconID, R.drawable.moon);
			}
		} else if(dayStartsAtMinute >= nightStartsAtMinute) {
			
			// Covers day starting later in the same hour than night, for example night at 7:10 and
			// day at 7:50. Only 7:10 to 7:49 shows the moon, and every other time shows the sun.
			if(hoursValueForCity != dayStartsAtHour || minutesValueForCity >= dayStartsAtMinute 
					|| minutesValueForCity < nightStartsAtMinute ) {
				
				rv.setImageViewResource(clockIconID, R.drawable.sun);

			}
			if(hoursValueForCity == dayStartsAtHour && minutesValueForCity >= nightStartsAtMinute 
					&& minutesValueForCity < dayStartsAtMinute) {
				
				rv.setImageViewResource(clockIconID, R.drawable.moon);

			}
		}
		}
		
	}
	

	
	/**
	 * Every tap target opens LocalPlusWorldClockWidgetSettingsProvider with this widget's id and
	 * the extra "flag" set to 1. The tap targets are the top area and rows 1 to maxCities.
	 */
	public void setPendingIntentForWidgetTap(int counter, int maxCities) {

		// Set pending Intent
				Intent settingsIntent = new Intent(this,	LocalPlusWorldClockWidgetSettingsProvider.class);
				settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds[counter]);
				settingsIntent.putExtra("flag", 1);
				// The widget id is the request code, so each instance gets its own PendingIntent.
				// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, widgetIds[counter], settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.top_part, pendingIntent);
	
				setIntent(maxCities, pendingIntent);
				// Pushes the views once here, and onStart pushes the same rv again right after
				// this returns.
				appWidgetManager.updateAppWidget(widgetIds[counter], rv);
	}
	


	/**
	 * Attaches the same intent to row containers 1 to endRow; endRow must not exceed the 16
	 * entries in mRowIds.
	 */
	void setIntent(int endRow, PendingIntent intent) {
		
		for(int counter = 0; counter < endRow; counter++) {
			rv.setOnClickPendingIntent(mRowIds[counter], intent);
		}

	}
	
	/**
	 * Replaces the alpha byte of color with opacity percent mapped to 0-255 and truncated.
	 * Example: 5% gives 12, hex "c", padded to "0c". For a color whose hex string has eight
	 * digits, substring(2) drops the old alpha pair and keeps RRGGBB.
	 */
	public static int getColorWithOpacity(int color , int opacity) {
		
		String hexColor=Integer.toHexString(color);
		
		String sOpacity = Integer.toHexString((int)(((float)opacity/100)*255));
		
		if(sOpacity.length()<2)
		sOpacity = "0" + sOpacity;
		
		return Color.parseColor( "#" + sOpacity + hexColor.substring(2));
	}

	/**
	 * Draws a rounded rectangle in one solid color for use as the widget background. Both gradient
	 * stops are bgColor, so no gradient is visible. Returns null if bitmap creation or drawing
	 * throws.
	 */
	public static Bitmap getBackground(Context context, int bgColor) {
		final int r = 10;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int screenWidth = display.getWidth();
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		
	    // With COMPLEX_UNIT_PX applyDimension returns its value unchanged. The bitmap is therefore
	    // the screen width in pixels by 296 pixels, and the new, unfilled DisplayMetrics does not
	    // affect the result.
	    int width = (int) TypedValue.applyDimension(
	    			TypedValue.COMPLEX_UNIT_PX, screenWidth, displaymetrics);
	    int height = (int) TypedValue.applyDimension(
	    			TypedValue.COMPLEX_UNIT_PX, 296, displaymetrics);
	    

		Bitmap bmp = null;
		try {

			bmp = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bmp);

			// The corner radius r of 10 is in pixels, because the bitmap is drawn at raw pixel
			// size.
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							bgColor , bgColor  });
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(r);

			drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			drawable.setFilterBitmap(true);
			drawable.setDither(true);
			drawable.draw(canvas);

		} catch (Exception e) {

			e.printStackTrace();
			// A null result reaches setImageViewBitmap in the callers as it is.
			bmp = null;
		}
		return bmp;
	}


}
