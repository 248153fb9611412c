/*
 * Renders every placed single-city widget once and then stops itself. onStart loads each widget's
 * settings from the "singleCityPref" preferences, keyed by setting name plus widget id, into
 * instance fields. It then calls updateValuesOnWidget, which reads those fields and writes into a
 * fresh RemoteViews for that widget. updateValuesOnWidget sets the zone's time, weekday and offset
 * or date texts, and picks day, night or plain colours through isItDayOrNightInThisZone. The
 * background is a rounded bitmap from getBackground, or a theme drawable. Because the fields are
 * overwritten for each widget id, each load must come right before that widget's update.
 */
package com.valtalia.bobsworldclock.singlecitywidget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetHost;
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclockWidget.R;

import java.util.Locale;

import org.joda.time.DateTime;

@SuppressLint("NewApi")
public class ServiceToUpdateSingleCityWidget extends Service {

	AppWidgetManager appWidgetManager;
	SharedPreferences singleCityPref, appPreferences;
	/**
	 * Hold the settings of the widget currently being rendered; they are reloaded at the top of
	 * each loop pass in onStart.
	 */
	String locationName, zoneID;
	int timeFormatSet, widgetOpacity, fontOpacity, bgTheme;
	RemoteViews remoteViews;
	int[] widgetIds;
	/**
	 * These starting values are overwritten by the preference reads for every widget, whose
	 * defaults repeat them.
	 */
	int bgColorSet = Color.BLACK;
	int fontColorSet = Color.WHITE;
	int bgColorDaySet = Color.WHITE;
	int fontColorDaySet = Color.BLACK;
	int bgColorNightSet = Color.BLACK;
	int fontColorNightSet = Color.WHITE;
	/**
	 * Day and night start times; when no value is stored they default to 7:30 and 19:30.
	 */
	int dayStartTimeHourTemp, dayStartTimeMinuteTemp, nightStartTimeHourTemp,
			nightStartTimeMinuteTemp;
	ComponentName thisWidget;
	SharedPreferences.Editor appPreferencesEditor;
	AppWidgetManager widgetManager;
	Context context;
	boolean dayNightIndicationEnabled, customThemeApplied, showDateInsteadOfLagtime;

	/*
	 * Reads the settings of each widget from shared preferences (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 * Widgets without a zone are deleted from the host; all others get their
	 * views, background and click action updated through RemoteViews
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		try {
			context = this;
			singleCityPref = getApplicationContext().getSharedPreferences(
					"singleCityPref", Context.MODE_PRIVATE);
			appPreferences = getSharedPreferences("App_Prefs",
					Context.MODE_PRIVATE);
			appPreferencesEditor = appPreferences.edit();
			appWidgetManager = AppWidgetManager
					.getInstance(getApplicationContext());
			thisWidget = new ComponentName(getApplicationContext(),
					SingleCityWidgetProvider.class);
			// Only ids bound to SingleCityWidgetProvider are fetched, so other widgets of the app
			// are not touched here.
			widgetIds = AppWidgetManager
					.getInstance(getApplicationContext()).getAppWidgetIds(
							thisWidget);
			
			
			// One try block wraps the whole loop, so an exception for one widget skips the
			// remaining widgets of this pass; stopSelf still runs afterwards.
			for (int counter = 0; counter < widgetIds.length; counter++) {
				int appWidgetID = widgetIds[counter];
				//Assigning values from sharedpreferences for each widget id
				locationName = singleCityPref.getString("city_digi"
						+ appWidgetID, "");
				zoneID = singleCityPref.getString("zone_digi" + appWidgetID, "");
				widgetOpacity = singleCityPref.getInt("background_opacity_value"
						+ appWidgetID, 15);
				// When no value is stored, the default of 15 matches neither 12 nor 24, so
				// updateValuesOnWidget keeps the "hh:mm" pattern and neither sets nor hides the
				// AM/PM view.
				timeFormatSet = singleCityPref.getInt("timeformatset"
						+ appWidgetID, 15);
				dayNightIndicationEnabled = singleCityPref.getBoolean("day_night_indicator_enabled" + appWidgetID, false);
				showDateInsteadOfLagtime = singleCityPref.getBoolean("show_date_instead_of_lag" + appWidgetID, false);
				bgColorSet = singleCityPref.getInt("bg_color" + appWidgetID,
						Color.BLACK);
				fontColorSet = singleCityPref.getInt("font_color"
						+ appWidgetID, Color.WHITE);
				bgColorDaySet = singleCityPref.getInt("bg_color_day"
						+ appWidgetID, Color.WHITE);
				fontColorDaySet = singleCityPref.getInt("font_color_day"
						+ appWidgetID, Color.BLACK);
				bgColorNightSet = singleCityPref.getInt("bg_color_night"
						+ appWidgetID, Color.BLACK);
				fontColorNightSet = singleCityPref.getInt("font_color_night"
						+ appWidgetID, Color.WHITE);
				dayStartTimeHourTemp = singleCityPref.getInt("selected_hour_day"
						+ appWidgetID, 7);
				dayStartTimeMinuteTemp = singleCityPref.getInt("selected_minute_day"
						+ appWidgetID, 30);
				nightStartTimeHourTemp = singleCityPref.getInt("selected_hour_night"
						+ appWidgetID, 19);
				nightStartTimeMinuteTemp = singleCityPref.getInt("selected_minute_night"
						+ appWidgetID, 30);
				fontOpacity = singleCityPref.getInt("font_opacity_value"
						+ appWidgetID, 60);
				bgTheme = singleCityPref.getInt("bg_theme" + appWidgetID, 0);
		    	// Any nonzero theme number turns on the themed background path in
		    	// updateValuesOnWidget.
		    	if(bgTheme != 0)
		    		customThemeApplied = true;
		    	else
		    		customThemeApplied = false;

				//remove the widget id from the host if no zone was set
				if ("".equals(zoneID)) {
					// An empty zone id means the widget was never configured, so its id is
					// released from host 1 and no views are pushed for it.
					AppWidgetHost appWidgetHost = new AppWidgetHost(
							getApplicationContext(), 1);
					appWidgetHost.deleteAppWidgetId(widgetIds[counter]);
				}else{
				// A fresh RemoteViews per widget, so no widget takes another's texts and bitmaps
				remoteViews = new RemoteViews(getPackageName(),
						R.layout.widget_digi1);
				//update the views and widget layout
				updateValuesOnWidget();
				//opening widget settings page by clicking on widget
				Intent intentForOpeningApp = new Intent(
						this,
						SingleCityDigiWidgetSettingsPage.class);
				intentForOpeningApp
						.putExtra("appWidgetId", widgetIds[counter]);
				intentForOpeningApp.putExtra("flag", 1);
				// The widget id is used as the request code, so each widget gets its own
				// PendingIntent with its own extras, and FLAG_UPDATE_CURRENT refreshes those
				// extras on every pass.
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						widgetIds[counter], intentForOpeningApp,
						PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);
				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(widgetIds[counter],
						remoteViews);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The service is started again by the alarm for each update, so it ends after a single
		// pass.
		stopSelf();
	}

	/**
	 * @param color
	 * @param opacity
	 * @return calculates opacity in hex and adds with color value 
	 */
	static int getColorWithOpacity(int color, int opacity) {
		// The alpha is percent times 255, truncated, as two hex digits: opacity 60 gives 153, that
		// is "99", so Color.WHITE ("ffffffff") becomes #99ffffff. Opacity 0 gives "0", which is
		// padded to "00". substring(2) drops the first two digits of the colour's eight-digit hex
		// form, its own alpha.
		String hexColors = Integer.toHexString(color);
	    String hexAlpha = Integer.toHexString((int) ((opacity/100f)*255f));
	    
	    String finalHexAlpha = "";
	    if(hexAlpha.length() >= 2)
	        finalHexAlpha = hexAlpha;
	    else
	        finalHexAlpha = "0" + hexAlpha;
	    
	    String finalHexColors = finalHexAlpha + hexColors.substring(2);
		return Color.parseColor("#"+finalHexColors);
	}

	/**
	 * @param context
	 * @param bgColor
	 * @return Generates a rounded background bitmap filled with the given color,
	 * or null if it could not be created
	 */
	public static Bitmap getBackground(Context context, int bgColor) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// screen size and rotation are read but not used
		display.getWidth();
		display.getHeight();
		if (display.getRotation() == Surface.ROTATION_0) {
				

		}
		// bitmap size in pixels
		int gridWidth = 148;
		// COMPLEX_UNIT_PX makes applyDimension return the value unchanged, so the bitmap is always
		// 148 by 74 pixels whatever the metrics.
		int gridHeight = 74;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		gridWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, gridWidth, displaymetrics);
		gridHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, gridHeight, displaymetrics);
		// setting the size for the whole bitmap drawable
		Bitmap b = null;
		try {
			b = Bitmap.createBitmap(gridWidth, gridHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			// single color gradient with shape rounded
			GradientDrawable _gradBack = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							bgColor, bgColor });

			// Both gradient stops share one colour, so the drawable is a flat fill with 10-pixel
			// rounded corners covering the whole bitmap.
			_gradBack.setShape(GradientDrawable.RECTANGLE);
			_gradBack.setCornerRadius(10.0f);
			_gradBack.setBounds(0, 0, b.getWidth(), b.getHeight());
			_gradBack.setFilterBitmap(true);
			_gradBack.setDither(true); // Helps to use color gradient in drawing
			_gradBack.draw(canvas);

		} catch (Exception e) {
			e.printStackTrace();
			// A failed bitmap build returns null, which is then passed to setImageViewBitmap.
			b = null;
		}
		return b;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Getting the current time for the specified zone and updating the widget
	 * settings view layout
	 */
	private void updateValuesOnWidget() {
		remoteViews.setTextViewText(R.id.city, locationName);
		// getting current time for the selected zone
		DateTime dateTime = MethodFactory.getDateTimeObject(zoneID);
		// Any timeFormatSet other than 24 prints a 12-hour clock.
		String timeFormat = "hh:mm";
		if (timeFormatSet == 12) {
			timeFormat = "hh:mm";
		} else if (timeFormatSet == 24) {
			timeFormat = "HH:mm";
		}
		org.joda.time.format.DateTimeFormatter df2 = org.joda.time.format.DateTimeFormat
				.forPattern(timeFormat);
		org.joda.time.format.DateTimeFormatter df3 = org.joda.time.format.DateTimeFormat
				.forPattern("a");
		// The AM/PM marker is forced to the US locale, while the weekday pattern "E" uses the
		// default locale.
		org.joda.time.format.DateTimeFormatter df4 = df3.withLocale(Locale.US);
		org.joda.time.format.DateTimeFormatter df5 = org.joda.time.format.DateTimeFormat
				.forPattern("E");

		String timeText = df2.print(dateTime);
		String dateText = df5.print(dateTime);
		String ampmText = df4.print(dateTime);

		remoteViews.setTextViewText(R.id.time, timeText);
		remoteViews.setTextViewText(R.id.day, dateText);
		// Offset text: the date from MethodFactory replaces it when showDateInsteadOfLagtime is
		// on; a "0" offset leaves the field blank; otherwise " hrs" is appended.
		String lag = MethodFactory.returnLagTime(zoneID);
		// show or hide AM/PM depending on the time format
		if (timeFormatSet == 12) {
			remoteViews.setTextViewText(R.id.ampm, ampmText);
			remoteViews.setViewVisibility(R.id.ampm, View.VISIBLE);
		} else if (timeFormatSet == 24) {
			// With 24-hour time the AM/PM view is hidden and a space is put before the time text.
			remoteViews.setViewVisibility(R.id.ampm, View.GONE);
			remoteViews.setTextViewText(R.id.time,
					" " + timeText);
		}
		if(showDateInsteadOfLagtime)
		{
			remoteViews.setTextViewText(R.id.lagtime, MethodFactory.returnDateText(zoneID));
		}else if (lag.equals("0")) {
			remoteViews.setTextViewText(R.id.lagtime, "");
		} else {
			remoteViews.setTextViewText(R.id.lagtime,
					MethodFactory.returnLagTime(zoneID) + " hrs");
		}
		
		// A result of 0 (day) or any value other than 1 uses the day colours, and 1 uses the night
		// colours. Both apply only when day/night indication is on; otherwise the plain colours
		// are used. Background alpha comes from widgetOpacity and text alpha from fontOpacity.
		int bgColor, fontColor;
		// Setting bgcolor and fontcolor accordingly
		if (isItDayOrNightInThisZone(zoneID) == 0) {
			if(dayNightIndicationEnabled)
			{
				 bgColor = getColorWithOpacity(bgColorDaySet, widgetOpacity);
				 fontColor = getColorWithOpacity(fontColorDaySet, fontOpacity);
			}else{
				bgColor = getColorWithOpacity(bgColorSet, widgetOpacity);
				fontColor = getColorWithOpacity(fontColorSet, fontOpacity);
			}
			} else if (isItDayOrNightInThisZone(zoneID) == 1) {
				if(dayNightIndicationEnabled)
				{
					bgColor = getColorWithOpacity(bgColorNightSet, widgetOpacity);
					fontColor = getColorWithOpacity(fontColorNightSet, fontOpacity);
				}else{
					bgColor = getColorWithOpacity(bgColorSet, widgetOpacity);
					fontColor = getColorWithOpacity(fontColorSet, fontOpacity);
				}
		} else {
			if(dayNightIndicationEnabled)
			{
				bgColor = getColorWithOpacity(bgColorDaySet, widgetOpacity);
				fontColor = getColorWithOpacity(fontColorDaySet, fontOpacity);
			}else{
				bgColor = getColorWithOpacity(bgColorSet, widgetOpacity);
				fontColor = getColorWithOpacity(fontColorSet, fontOpacity);
			}	}
		
		// set background 
		remoteViews.setImageViewBitmap(R.id.widgetlayout,getBackground(getApplicationContext(), bgColor));
		// set foreground data text view colors
		remoteViews.setInt(R.id.city, "setTextColor", fontColor);
		remoteViews.setInt(R.id.time, "setTextColor", fontColor);
		remoteViews.setInt(R.id.ampm, "setTextColor", fontColor);
		remoteViews.setInt(R.id.day, "setTextColor", fontColor);
		remoteViews.setInt(R.id.lagtime, "setTextColor", fontColor);

		// A theme first replaces the coloured bitmap with a transparent one, then sets the theme
		// drawable on the same image view. Theme numbers outside 1 to 6 leave the view
		// transparent.
		if (customThemeApplied) {
			remoteViews.setImageViewBitmap(R.id.widgetlayout, getBackground(getApplicationContext(), Color.TRANSPARENT));
			switch(bgTheme){
			case 1: 
				remoteViews.setImageViewResource(R.id.widgetlayout, R.drawable.wooden_theme);
				break;
			case 2: 
				remoteViews.setImageViewResource(R.id.widgetlayout, R.drawable.steel_theme);
				break;
			case 3: 
				remoteViews.setImageViewResource(R.id.widgetlayout, R.drawable.brick_theme);
				break;
			case 4: 
				remoteViews.setImageViewResource(R.id.widgetlayout, R.drawable.nature_theme);
				break;
			case 5: 
				remoteViews.setImageViewResource(R.id.widgetlayout, R.drawable.chocolate_theme);
				break;
			case 6: 
				remoteViews.setImageViewResource(R.id.widgetlayout, R.drawable.kitty_theme);
				break;
			default: 
				break;
			}
			
		}
	}


	/**
	 * @param zoneID
	 * @return int 0 if it is day in the city zone or 1 if night by considering set Start and End Times
	 */
	int isItDayOrNightInThisZone(String zoneID) {
		DateTime dateTime;
		// Starts as day (0); only the branches below can change it to night (1), and when day and
		// night start at the same hour and minute it stays 0.
		int isThisZoneDayOrNight = 0;
		dateTime = MethodFactory.getDateTimeObject(zoneID);
		int hoursValueint = dateTime.getHourOfDay();
		int minutesValueint = dateTime.getMinuteOfHour();
				// Night starts at a later hour than day: day is from the day start up to but not
				// including the night start. With 7:30 and 19:30, 12:15 is day, while 7:29 and
				// 19:30 are night.
				if(nightStartTimeHourTemp > dayStartTimeHourTemp)
				{
					if(hoursValueint <= nightStartTimeHourTemp && hoursValueint >= dayStartTimeHourTemp
							&& (hoursValueint != nightStartTimeHourTemp || minutesValueint < nightStartTimeMinuteTemp)
							&& (hoursValueint != dayStartTimeHourTemp || minutesValueint >= dayStartTimeMinuteTemp)){
						if(hoursValueint > dayStartTimeHourTemp || hoursValueint < nightStartTimeHourTemp
								|| hoursValueint == dayStartTimeHourTemp && minutesValueint >= dayStartTimeMinuteTemp
								|| hoursValueint == nightStartTimeHourTemp && minutesValueint < nightStartTimeMinuteTemp){
							isThisZoneDayOrNight = 0;
						}
					}else{
						isThisZoneDayOrNight = 1;
					}
					}else if(dayStartTimeHourTemp>nightStartTimeHourTemp)
						{
						// Day starts at a later hour than night, as with day 20:00 and night 6:00:
						// times from the night start up to the day start, such as 10:00, are
						// night, and the rest, such as 22:00, are day.
						if(hoursValueint <= dayStartTimeHourTemp && hoursValueint >= nightStartTimeHourTemp
								&& (hoursValueint != dayStartTimeHourTemp || minutesValueint < dayStartTimeMinuteTemp)
								&& (hoursValueint != nightStartTimeHourTemp || minutesValueint >= nightStartTimeMinuteTemp)){
							if(hoursValueint > nightStartTimeHourTemp || hoursValueint < dayStartTimeHourTemp
									|| hoursValueint == nightStartTimeHourTemp && minutesValueint >= nightStartTimeMinuteTemp
									|| hoursValueint == dayStartTimeHourTemp && minutesValueint < dayStartTimeMinuteTemp){
								isThisZoneDayOrNight = 1;
							}
						}else{
							isThisZoneDayOrNight = 0;
						}
						}else if(nightStartTimeMinuteTemp>dayStartTimeMinuteTemp)
						{
								// Same start hour with the night minute later: day only inside
								// that hour between the two minutes; every other time is night.
								if(hoursValueint == dayStartTimeHourTemp && minutesValueint<nightStartTimeMinuteTemp && minutesValueint>=dayStartTimeMinuteTemp){
									if(minutesValueint>=dayStartTimeMinuteTemp && minutesValueint<nightStartTimeMinuteTemp){
										isThisZoneDayOrNight = 0;
									}
								}else{
									isThisZoneDayOrNight = 1;
								}
						}else if(dayStartTimeMinuteTemp>nightStartTimeMinuteTemp)
							{			
									// Same start hour with the day minute later: this first test
									// sets nothing new because the result is already 0. The second
									// test marks night only inside the shared hour, from the night
									// minute up to the day minute.
									if(minutesValueint>=dayStartTimeMinuteTemp || minutesValueint<nightStartTimeMinuteTemp){
										isThisZoneDayOrNight = 0;
									}
									if(hoursValueint == dayStartTimeHourTemp && minutesValueint>=nightStartTimeMinuteTemp && minutesValueint<dayStartTimeMinuteTemp){
										isThisZoneDayOrNight = 1;
									}
									
							}
				return isThisZoneDayOrNight;
	}
}
