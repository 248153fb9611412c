package com.valtalia.bobsworldclock.fivecitieswidget;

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

public class ServiceToUpdateFiveCitiesWidget extends Service {

	AppWidgetManager widgetManager;	
	RemoteViews remoteViews;
	ComponentName thisWidget;
	Context context;
	DateTime dateTime,dateTime1,resultDate;
	String timeZone;
	int currentOpacityValue;
	int currentTimeFormatSet;	
	int bgColor,selectedFontColor;
	boolean mIsDisplayDate = true;
	int fontSizeValue;
	/**
	 * These colors are static, so they are shared by every instance, and each onStart overwrites
	 * them from the preferences.
	 */
	static int mBgColor = Color.BLACK;
	static int mFontColor = Color.WHITE;
	static int mBgColorDay = Color.WHITE;
	static int mFontColorDay = Color.BLACK;
	static int mBgColorNight = Color.BLACK;
	static int mFontColorNight = Color.WHITE;
	int dayStartsAtHour, dayStartsAtMinute, nightStartsAtHour, nightStartsAtMinute;
	boolean dayNightViewEnabled;
	
	String[] cities,timeText,dateText,lagTimes,amOrPm,zones;
	DatabaseHandler dbHandler;
	FavoriteCityRecord[] favorites;
	
	int bgTheme;
    boolean customThemeApplied;
    int fontOpacityValue;
	int[] mRowIds, mCityIds, mClockIconIds, mTimeIds, mDateIds, mRowImageIds, mAmPmIds;
	AppWidgetManager appWidgetManager;
	int[] widgetIds;
	
	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent, startId);
		try {
			mRowIds = new int[] {R.id.row1, R.id.row2, R.id.row3, R.id.row4, R.id.row5, R.id.row6, R.id.row7, R.id.row8, R.id.row9, R.id.row10, R.id.row11, R.id.row12, R.id.row13, R.id.row14, R.id.row15};
			mCityIds = new int[] {R.id.city1, R.id.city2,R.id.city3, R.id.city4, R.id.city5,R.id.city6, R.id.city7, R.id.city8, R.id.city9, R.id.city10, R.id.city11, R.id.city12, R.id.city13, R.id.city14,	R.id.city15};
			mClockIconIds = new int[] {R.id.clockicon1, R.id.clockicon2, R.id.clockicon3, R.id.clockicon4, R.id.clockicon5, R.id.clockicon6, R.id.clockicon7, R.id.clockicon8, R.id.clockicon9, R.id.clockicon10, R.id.clockicon11, R.id.clockicon12, R.id.clockicon13, R.id.clockicon14, R.id.clockicon15};
			mTimeIds = new int[] { R.id.time1, R.id.time2, R.id.time3, R.id.time4,R.id.time5, R.id.time6, R.id.time7, R.id.time8,R.id.time9, R.id.time10, R.id.time11, R.id.time12,R.id.time13, R.id.time14, R.id.time15};
			mDateIds = new int[] {R.id.date1, R.id.date2,R.id.date3, R.id.date4, R.id.date5, R.id.date6, R.id.date7, R.id.date8, R.id.date9 , R.id.date10, R.id.date11, R.id.date12, R.id.date13, R.id.date14, R.id.date15};
			mRowImageIds = new int[]{R.id.row1image, R.id.row2image, R.id.row3image, R.id.row4image, R.id.row5image, R.id.row6image, R.id.row7image, R.id.row8image, R.id.row9image, R.id.row10image, R.id.row11image, R.id.row12image, R.id.row13image, R.id.row14image, R.id.row15image};
			mAmPmIds = new int[]{R.id.ampm1, R.id.ampm2, R.id.ampm3, R.id.ampm4, R.id.ampm5, R.id.ampm6, R.id.ampm7, R.id.ampm8, R.id.ampm9, R.id.ampm10, R.id.ampm11, R.id.ampm12, R.id.ampm13, R.id.ampm14, R.id.ampm15};
			
			int mNumberOfFavCitiesInApp = 0;
			
			context = getApplicationContext();
			SharedPreferences widgetPreferences = context.getSharedPreferences("fiveCitiesWidgetPref", MODE_PRIVATE);
			// Opacities are percentages of 0 to 100, defaulting to 15 for backgrounds and 60 for
			// fonts. See getColorWithOpacity.
			currentOpacityValue = widgetPreferences.getInt("opacityValue",15);
			currentTimeFormatSet = widgetPreferences.getInt("timeformatset", 12);
			dayNightViewEnabled = widgetPreferences.getBoolean("daynightview", true);
			mIsDisplayDate = widgetPreferences.getBoolean("IsDisplayDate", true);
			fontSizeValue = widgetPreferences.getInt("font_size", 12);
			mBgColor    = widgetPreferences.getInt("bg_color", Color.BLACK);
			mFontColor  = widgetPreferences.getInt("font_color", Color.WHITE);
			
			mBgColorDay    = widgetPreferences.getInt("bg_color_day", Color.WHITE);
			mFontColorDay  = widgetPreferences.getInt("font_color_day", Color.BLACK);
			
			mBgColorNight   = widgetPreferences.getInt("bg_color_night", Color.BLACK);
			mFontColorNight = widgetPreferences.getInt("font_color_night", Color.WHITE);
			
			dayStartsAtHour = widgetPreferences.getInt("selected_hour_day", 7);
			dayStartsAtMinute = widgetPreferences.getInt("selected_minute_day", 30);
			nightStartsAtHour = widgetPreferences.getInt("selected_hour_night", 19);
			nightStartsAtMinute = widgetPreferences.getInt("selected_minute_night", 30);
			
    	    bgTheme = widgetPreferences.getInt("backgroundTheme", 0);
    	    fontOpacityValue = widgetPreferences.getInt("opacityFontValue", 60);
		
    	    // 0 means no theme. Values 1 to 6 pick a theme image in checkForBgThemeAndSetBg. Other
    	    // non-zero values still mark a theme as applied but leave the background image
    	    // unchanged.
    	    if(bgTheme != 0)
    			customThemeApplied = true;
    	    else 
    	    	customThemeApplied = false;
    	    
            appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			thisWidget = new ComponentName(getApplicationContext(), FiveCitiesWidgetProvider.class);

			// Ids of every placed instance of this widget. Each one is redrawn in the loop below.
			// keep the widget ids in the field so that the other methods can use them directly
	        widgetIds = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(thisWidget);
	    	
			PreferenceManager.getDefaultSharedPreferences(this);
			
			// get the favorites from database
			dbHandler = new DatabaseHandler(this);
	        int numberOfCitiesInApp = dbHandler.getFavoritesCount();
	   	    favorites = new FavoriteCityRecord[numberOfCitiesInApp];
	    	zones = new String[numberOfCitiesInApp];
	    	cities = new String[numberOfCitiesInApp];
	    	timeText = new String[numberOfCitiesInApp];
	    	dateText = new String[numberOfCitiesInApp];
	    	amOrPm=  new String[numberOfCitiesInApp];
	    	lagTimes = new String[numberOfCitiesInApp];
	    	
	    	int favCount = 0;
	    	
	    	for(int count = 0; count < numberOfCitiesInApp; count++)
	    	{
	    		// Records are requested by the keys 1 to getFavoritesCount(), one per loop pass.
	    		favorites[count] = dbHandler.getRecord(count + 1);
	    		
	    		boolean isHiddenOnWidget;
	    		if(favorites[count].getShowOnWidget() == 0)
	    			isHiddenOnWidget = false;
	    		else isHiddenOnWidget = true;
	    		
	    		if(!isHiddenOnWidget)
	    		{
	    			// Entries that pass the check are packed to the front by favCount, so indexes
	    			// 0..mNumberOfFavCitiesInApp-1 are filled and any later entries stay null. The
	    			// row code reads only that filled range.
	    			zones[favCount] = favorites[count].getTimeZoneId(); // to get zone id of city
	    	    	cities[favCount] = favorites[count].getCityName(); // to get city's name
	    	    	timeText[favCount] = MethodFactory.returnTimeText(zones[favCount], currentTimeFormatSet); // method to get local time according to saved preference
	    	    	dateText[favCount] = MethodFactory.returnDateText(zones[favCount]); //method to get date of city
	    	    	amOrPm[favCount] = MethodFactory.returnAMorPM(zones[favCount]); // get am/pm according to current local.
	    			lagTimes[favCount] = MethodFactory.returnLagTime(zones[favCount])+" hrs"; // get lag difference between home and region
	    	    	favCount++;
	    	    	mNumberOfFavCitiesInApp++;
	    		}
	    	}
			
	    	// display data accordingly for each instance of the widget
			for (int counter = 0; counter < widgetIds.length; counter++)
			{
				int maxNoOfCities = 6;
				try{
					// Each widget's row limit is stored under its own id as a string. When nothing
					// is stored, the limit defaults to 6.
					maxNoOfCities = widgetPreferences.getInt(Integer.toString(widgetIds[counter]), 6);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				// Only 3, 6, 9, 12 and 15 have their own layouts. Any other stored value is drawn
				// with the 6-row layout.
				switch (maxNoOfCities) 
				{
				case 3:
					updateForMax3Cities(mNumberOfFavCitiesInApp);
					break;

				case 6:
					updateForMax6Cities(mNumberOfFavCitiesInApp);
					break;
					
				case 9:
					updateForMax9Cities(mNumberOfFavCitiesInApp);
					break;
					
				case 12:
					updateForMax12Cities(mNumberOfFavCitiesInApp);
					break;
					
				case 15:
					updateForMax15Cities(mNumberOfFavCitiesInApp);
					break;

				default:
					updateForMax6Cities(mNumberOfFavCitiesInApp);
					break;
				}
				// Must follow the update call, because updateForMax* replaces remoteViews and any
				// click handlers set earlier would be lost.
				setPendingIntentForWidgetTap(counter, maxNoOfCities);
				appWidgetManager.updateAppWidget(widgetIds[counter], remoteViews);
				dbHandler.close();
				stopSelf();
			}
         }
       catch(Exception e) { e.printStackTrace();}
	}

	/**
	 * For displaying the widget with all the available cities for max cities which user selects. 
	 */
	void updateForMax3Cities(int number) {
		// A fresh RemoteViews for every widget instance, so no setting from another instance
		// carries over.
		remoteViews = new RemoteViews(getPackageName(),R.layout.widget_3cities);
		checkForBgThemeAndSetBg();
		
		switch (number)
		{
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
		
		// With more cities than rows, only the first ones, in packed order, are shown.
		default:
			updateRowsWithCityData(3);
			break;
		}
	}
	
	void updateForMax6Cities(int number) {
		
		remoteViews = new RemoteViews(getPackageName(),R.layout.widget_6cities);
		checkForBgThemeAndSetBg();
		
		switch (number)
		{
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
	
	void updateForMax9Cities(int number) {

		remoteViews = new RemoteViews(getPackageName(),R.layout.widget_9cities);
		checkForBgThemeAndSetBg();
		
		switch (number)
		{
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
	
	void updateForMax12Cities(int number) {

		remoteViews = new RemoteViews(getPackageName(),R.layout.widget_12cities);
		checkForBgThemeAndSetBg();
		
		switch (number)
		{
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
	

	void updateForMax15Cities(int number) {

		remoteViews = new RemoteViews(getPackageName(),R.layout.widget_15cities);
		checkForBgThemeAndSetBg();
		
		switch (number)
		{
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
	 * With no cities, row 1 stays visible and shows only the "touch to add" prompt. Rows 2 to 3
	 * are hidden.
	 */
	public void updateWith0CitiesForMax3Cities() {
		hideRow(2, 3);
		remoteViews.setViewVisibility(R.id.city1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.date1, View.GONE);
		remoteViews.setViewVisibility(R.id.ampm1, View.GONE);
		remoteViews.setViewVisibility(R.id.clockicon1, View.GONE);
		remoteViews.setViewVisibility(R.id.time1, View.GONE);
		remoteViews.setTextViewText(R.id.city1, getString(R.string.touch_to_add));
	}
	
	public void updateWith0CitiesForMax6Cities() 
	{
		hideRow(2, 6);
		remoteViews.setViewVisibility(R.id.city1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.date1, View.GONE);
		remoteViews.setViewVisibility(R.id.ampm1, View.GONE);
		remoteViews.setViewVisibility(R.id.clockicon1, View.GONE);
		remoteViews.setViewVisibility(R.id.time1, View.GONE);
		remoteViews.setTextViewText(R.id.city1, getString(R.string.touch_to_add));
	}

	public void updateWith0CitiesForMax9Cities() 
	{
		hideRow(2, 9);
		remoteViews.setViewVisibility(R.id.city1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.date1, View.GONE);
		remoteViews.setViewVisibility(R.id.ampm1, View.GONE);
		remoteViews.setViewVisibility(R.id.clockicon1, View.GONE);
		remoteViews.setViewVisibility(R.id.time1, View.GONE);
		remoteViews.setTextViewText(R.id.city1, getString(R.string.touch_to_add));
	}

	public void updateWith0CitiesForMax12Cities() 
	{
		hideRow(2, 12);
		remoteViews.setViewVisibility(R.id.city1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.date1, View.GONE);
		remoteViews.setViewVisibility(R.id.ampm1, View.GONE);
		remoteViews.setViewVisibility(R.id.clockicon1, View.GONE);
		remoteViews.setViewVisibility(R.id.time1, View.GONE);
		remoteViews.setTextViewText(R.id.city1, getString(R.string.touch_to_add));
	}
	
	public void updateWith0CitiesForMax15Cities() 
	{
		hideRow(2, 15);
		remoteViews.setViewVisibility(R.id.city1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.date1, View.GONE);
		remoteViews.setViewVisibility(R.id.ampm1, View.GONE);
		remoteViews.setViewVisibility(R.id.clockicon1, View.GONE);
		remoteViews.setViewVisibility(R.id.time1, View.GONE);
		remoteViews.setTextViewText(R.id.city1, getString(R.string.touch_to_add));
	}
	
	/*
	 * This method updates rows with city related data.
	 * endRow = the row on which to end the updation.
	 */
	void updateRowsWithCityData(int endRow) {
		// endRow must not exceed the number of filled city entries or the 15 row ids. Otherwise a
		// null is shown or an index goes out of bounds.
		for(int i = 0; i < endRow; i++)
		{
			// make the rows and content visible
			remoteViews.setViewVisibility(mRowIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mCityIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mTimeIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mDateIds[i], View.VISIBLE);
			remoteViews.setViewVisibility(mAmPmIds[i], View.VISIBLE);
			
			// The sun or moon icon is shown only in day/night mode. In global mode the same colors
			// apply to every row.
			if(dayNightViewEnabled)
				remoteViews.setViewVisibility(mClockIconIds[i], View.VISIBLE);
			else
				remoteViews.setViewVisibility(mClockIconIds[i], View.GONE);
			
			// set data
			remoteViews.setTextViewText(mCityIds[i], cities[i]);
			
			remoteViews.setTextViewText(mTimeIds[i], timeText[i]);
			
			// Only 12 and 24 change the am/pm text. Any other format value leaves whatever the
			// layout holds.
			if(currentTimeFormatSet==12){
				remoteViews.setTextViewText(mAmPmIds[i], amOrPm[i]);
			}
			else if(currentTimeFormatSet==24){
				remoteViews.setTextViewText(mAmPmIds[i], "");
			}
			if(mIsDisplayDate){
				remoteViews.setTextViewText(mDateIds[i], dateText[i]);
				
			}
			else{
				// When the date is switched off, the same view shows the lag time, such as "+5
				// hrs".
				remoteViews.setTextViewText(mDateIds[i], lagTimes[i]);
				
			}
			// function to set day/night views for each city and row
			checkForDayNight(i,mRowImageIds[i],mCityIds[i],mTimeIds[i],mAmPmIds[i], mDateIds[i], mClockIconIds[i]);
			// The stored font size is compared against dimen resource ids, so a value that matches
			// none of them, such as the default 12, keeps the sizes from the layout.
			if(fontSizeValue == R.dimen.font_size_small){
				remoteViews.setTextViewTextSize(mCityIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				remoteViews.setTextViewTextSize(mTimeIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				remoteViews.setTextViewTextSize(mDateIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				remoteViews.setTextViewTextSize(mAmPmIds[i], TypedValue.COMPLEX_UNIT_PX, 25);
				
			}else if(fontSizeValue == R.dimen.font_size_normal){
				remoteViews.setTextViewTextSize(mCityIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
				remoteViews.setTextViewTextSize(mTimeIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
				remoteViews.setTextViewTextSize(mDateIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
				remoteViews.setTextViewTextSize(mAmPmIds[i], TypedValue.COMPLEX_UNIT_PX, 30);
			}else if(fontSizeValue == R.dimen.font_size_large){
				remoteViews.setTextViewTextSize(mCityIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
				remoteViews.setTextViewTextSize(mTimeIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
				remoteViews.setTextViewTextSize(mDateIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
				remoteViews.setTextViewTextSize(mAmPmIds[i], TypedValue.COMPLEX_UNIT_PX, 36);
			}
		}
	}
	
	/*
	 *   This method hides  the rows from a specified row to a specified row value. It's generic method
	 *   hence can be used for any of the layout row models.
	 *   startRow = the row on which to start hide operation.
	 *   endRow = the row on which to end the hiding operation. 
	 */
	void hideRow(int startRow, int endRow) 
	{
		// Both bounds are 1-based and inclusive: hideRow(2, 6) hides mRowIds[1] through
		// mRowIds[5]. endRow must not exceed the 15 ids.
		for(int i = startRow - 1; i < endRow; i++) 
			remoteViews.setViewVisibility(mRowIds[i], View.GONE);
	}
	
	/*
	 * @Param rowIndex : index of row of type int.
	 * @Param rowImageId : Row image view id of type int 
	 * @Param cityId : TextView id representing city 
	 * @Param timeId : TextView id representing time of a  city
	 * @Param ampmId : TextView id representing am or pm according to local
	 * @Param dateId : TextView id representing date or lag time according to user's choice
	 * @Param clockIconId : ImageView id representing clock icon according to value of current time
	 * 
	 *  get the time for the city's zone and compare it with selected time set for day and night
	 *  using the widget preferences
	 */
	void checkForDayNight(int rowIndex, int rowImageId, int cityId, int timeId, int ampmId, int dateId, int clockIconId) 
	{
		DateTime dateTimeForCity = MethodFactory.getDateTimeObject(zones[rowIndex]);
		int hoursValueForCity = dateTimeForCity.getHourOfDay();
		int minutesValueForCity = dateTimeForCity.getMinuteOfHour();
		
		// Day runs from the day start up to, but not including, the night start. With the defaults
		// 7:30 and 19:30, 19:29 is day, 19:30 is night and 7:29 is night.
		if(nightStartsAtHour > dayStartsAtHour)
		{
			if(hoursValueForCity <= nightStartsAtHour && hoursValueForCity >= dayStartsAtHour
					&& (hoursValueForCity != nightStartsAtHour || minutesValueForCity < nightStartsAtMinute)
					&& (hoursValueForCity != dayStartsAtHour || minutesValueForCity >= dayStartsAtMinute))
			{
				if(hoursValueForCity > dayStartsAtHour || hoursValueForCity < nightStartsAtHour
						|| hoursValueForCity == dayStartsAtHour && minutesValueForCity >= dayStartsAtMinute
						|| hoursValueForCity == nightStartsAtHour && minutesValueForCity < nightStartsAtMinute)
				{
					updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
				}
			}
			else
			{
				updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}
		}
		else if(dayStartsAtHour > nightStartsAtHour)
		{
			if(hoursValueForCity <= dayStartsAtHour && hoursValueForCity >= nightStartsAtHour
					&& (hoursValueForCity != dayStartsAtHour || minutesValueForCity < dayStartsAtMinute)
					&& (hoursValueForCity != nightStartsAtHour || minutesValueForCity >= nightStartsAtMinute))
			{
				if(hoursValueForCity > nightStartsAtHour || hoursValueForCity < dayStartsAtHour
						|| hoursValueForCity == nightStartsAtHour && minutesValueForCity >= nightStartsAtMinute
						|| hoursValueForCity == dayStartsAtHour && minutesValueForCity < dayStartsAtMinute)
				{
					updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
				}
			}
			else
			{
				updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}
		}
		else if(nightStartsAtMinute > dayStartsAtMinute)
		{
			if(hoursValueForCity == dayStartsAtHour && minutesValueForCity < nightStartsAtMinute && minutesValueForCity >= dayStartsAtMinute)
			{
				if(minutesValueForCity >= dayStartsAtMinute && minutesValueForCity < nightStartsAtMinute)
				{
					updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
				}
			}
			else
			{
				updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}
		}
		else if(dayStartsAtMinute >= nightStartsAtMinute)
		{
			// Equal start times give day all the time.
			if(hoursValueForCity != dayStartsAtHour || minutesValueForCity >= dayStartsAtMinute || minutesValueForCity < nightStartsAtMinute)
			{
				updateRowWithDayNight(false, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}
			if(hoursValueForCity == dayStartsAtHour && minutesValueForCity >= nightStartsAtMinute && minutesValueForCity < dayStartsAtMinute)
			{
				updateRowWithDayNight(true, rowImageId, cityId, timeId, ampmId, dateId, clockIconId);
			}
		}
	}

	/* 
	 * This method will update row with day or night views according to selected in day night view.
	 * 
	 * @Param isNight : boolean depicting the value of current time, for true the method will update row as it is night time and accordingly change for false
	 * @Param imageId : Row image view id of type int 
	 * @Param cityId : TextView id representing city 
	 * @Param timeId : TextView id representing time of a  city
	 * @Param ampmId : TextView id representing am or pm according to local
	 * @Param dateId : TextView id representing date or lag time according to user's choice
	 * @Param clockIconId : ImageView id representing clock icon according to value of current time
	 */
	void updateRowWithDayNight(boolean isNight, int imageId, int cityId, int timeId, int ampmId, int dateId, int clockIconId) 
	{
		// to check the 'Day/Night' button status
		if(dayNightViewEnabled)
		{
			// Day/night mode picks the day or night color pair. Global mode uses one pair for
			// every row.
			if(!isNight)
			{
				// if day view is enabled
				bgColor = getColorWithOpacity(mBgColorDay, currentOpacityValue);
				selectedFontColor = getColorWithOpacity(mFontColorDay, fontOpacityValue);
			}
			else
			{
				// if night view is enabled
				bgColor = getColorWithOpacity(mBgColorNight, currentOpacityValue);
				selectedFontColor = getColorWithOpacity(mFontColorNight, fontOpacityValue);
			}
			
			
		}
		else
		{
			// if global view is enabled
			bgColor = getColorWithOpacity(mBgColor, currentOpacityValue);
			selectedFontColor = getColorWithOpacity(mFontColor, fontOpacityValue);
		}
		// Every row gets its own bitmap, so a 15-row widget builds 15 bitmaps on each update.
		remoteViews.setImageViewBitmap(imageId, getBackground(getApplicationContext(), bgColor));
		remoteViews.setInt(cityId, "setTextColor", selectedFontColor);
		remoteViews.setInt(timeId, "setTextColor", selectedFontColor);
		remoteViews.setInt(ampmId, "setTextColor", selectedFontColor);
		remoteViews.setInt(dateId, "setTextColor", selectedFontColor);
		
		if(!isNight)
			remoteViews.setImageViewResource(clockIconId, R.drawable.sun);
		else
			remoteViews.setImageViewResource(clockIconId, R.drawable.moon);
		
		// Runs after the colored bitmap is set and replaces it with a transparent one, so the
		// theme image behind the rows stays visible. The font colors from above still apply.
		if(customThemeApplied)
			remoteViews.setImageViewBitmap(imageId, getBackground(getApplicationContext(), Color.TRANSPARENT));
	}

	/**
	 *  Function to change the opacity of background colors of widget
	 */	
	static int getColorWithOpacity(int color, int alpha) 
	{
	    String color_string = Integer.toHexString(color);
	    // Converts the 0–100 percentage to a 0–255 alpha in hex, truncating the fraction: 15 gives
	    // 38.25, so 38, so "26"; 60 gives 153, so "99". Values above 100 give three hex digits,
	    // which parseColor rejects, so alpha must stay within 0..100.
	    String alpha_string = Integer.toHexString((int) ((alpha / 100.0f) * 255f));
	    // Pads single-digit results so the alpha stays two characters: 2 percent gives 5.1, so
	    // "5", which becomes "05".
	    if (alpha_string.length()<2) alpha_string = "0"+alpha_string;
	    // Drops the first two hex digits, the input's own alpha, and keeps RRGGBB. This relies on
	    // toHexString returning eight digits, which needs the input alpha byte to be at least
	    // 0x10; Color.BLACK gives "ff000000", so "000000".
	    String rgb_string = color_string.substring(2); 
	    String argb_string = "#" + alpha_string + rgb_string;
	    return Color.parseColor(argb_string);
	}
	
	/**
	 *  Function to get the current widget bitmap in canvas 
	 */
	public static Bitmap getBackground(Context context, int bgColor){
		
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
	    // Half the display width: a 1080-pixel-wide display gives 540-pixel-wide row backgrounds,
	    // 25 pixels high.
	    int width = display.getWidth();
	    width = width>>1;
	    
	    Bitmap image = null;
		try{
			// creates bitmap of widget specific width
			image = Bitmap.createBitmap(width, 25, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,new int[] {bgColor,bgColor });
			gradient.setShape(GradientDrawable.RECTANGLE);
			// Both gradient colors are equal, so the drawable is a flat rounded rectangle and not
			// a real gradient.
			gradient.setCornerRadius(5f);
			gradient.setBounds(0, 0, image.getWidth() , image.getHeight());
			gradient.setFilterBitmap(true);
		    gradient.setDither(true);
		    //draw it on canvas
			gradient.draw(canvas);
		}
		catch (Exception e) {
			e.printStackTrace();
			// On failure the method returns null, and the row image is then set from a null
			// bitmap.
			image = null;
		}
		return image;
    }
	
	/**
	 * This method sets up the pending intents opened when the widget is tapped,
	 *  on the rows, on the date texts and on the whole widget
	 */
	public void setPendingIntentForWidgetTap( int counter, int maxCities) {
	
		// intent for the city, time and clock icon views
		Intent rowIntent = new Intent(this,
										FiveCitiesWidgetSettingsProvider.class); 
		rowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
										widgetIds[counter]);
		rowIntent.putExtra("flag",
										1);
		// The widget id as the request code keeps one PendingIntent per widget instance.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
										widgetIds[counter],
										rowIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
		
		// intent for the date texts and the whole widget
		Intent dateIntent = new Intent(this,FiveCitiesWidgetSettingsProvider.class);
		dateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetIds[counter]);
		dateIntent.putExtra("flag", 1);

		// Same component, same request code and extras only, so this matches the PendingIntent
		// built above and both refer to one entry.
		PendingIntent datePendingIntent = PendingIntent.getActivity(this,widgetIds[counter], dateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		setIntent(true, maxCities, pendingIntent);
		setIntent(false,maxCities,datePendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.Widget, datePendingIntent);
	}

	
	/*
	 * If the boolean value is true, the intent is set on the city, time and clock icon views
	 * of each row, else it is set on the date view of each row
	 */
	void setIntent(boolean forCityViews, int endRow, PendingIntent intent) {
		
		// true puts the intent on the city, time and clock icon views of each row; false puts it
		// on the date view of each row. endRow is the widget's row limit, not the number of filled
		// cities.
		if(forCityViews) {
			
			for(int i = 0; i < endRow; i++) 
			{
				remoteViews.setOnClickPendingIntent(mCityIds[i], intent);
				remoteViews.setOnClickPendingIntent(mTimeIds[i], intent);
				remoteViews.setOnClickPendingIntent(mClockIconIds[i], intent);
			}
		}
		else 
			for(int i = 0; i < endRow; i++)
				remoteViews.setOnClickPendingIntent(mDateIds[i], intent);
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started and cannot be bound.
		return null;
	}

	private void checkForBgThemeAndSetBg() {
		if(customThemeApplied){
			switch(bgTheme){
				
				case 1:{
					remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.wooden_theme); 
					break;
				}
				
				case 2:{
					remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.steel_theme);
					break;
				}
				
				case 3:{
					remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.brick_theme);
					break;
				}
				case 4:{
					remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.nature_theme);
					break;
				}
				case 5:{
					remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.chocolate_theme);
					break;
				}
				case 6:{
					remoteViews.setImageViewResource(R.id.localtimelayout, R.drawable.kitty_theme);
					break;
				}
			}
		}
		else{
			// Resource id 0 clears the theme image that a previous update may have set.
			remoteViews.setImageViewResource(R.id.localtimelayout, 0);
		}
		
	}
}
