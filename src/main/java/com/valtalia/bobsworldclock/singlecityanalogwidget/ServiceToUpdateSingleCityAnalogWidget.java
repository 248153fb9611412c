/*
 * Redraws every analog single-city widget each time the repeating alarm starts it. Each run looks
 * up all widget ids of SingleCityAnalogWidgetProvider, loads the shared settings once, and updates
 * each widget in turn. It then stops itself until the next alarm.
 */
package com.valtalia.bobsworldclock.singlecityanalogwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class ServiceToUpdateSingleCityAnalogWidget extends Service {

	protected static Context context;
	SharedPreferences appPreferences;
	SharedPreferences.Editor appPreferencesEditor;
	int mAppWidgetId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stored in a static field on every start.
		context = getApplicationContext();

		AppWidgetManager appWidgetManager = null;
		try {

			appPreferences = getSharedPreferences("App_Prefs", MODE_PRIVATE);
			appPreferencesEditor = appPreferences.edit();			

			appWidgetManager = AppWidgetManager
			.getInstance(getApplicationContext());

			ComponentName thisWidget = new ComponentName(
					getApplicationContext(),
					SingleCityAnalogWidgetProvider.class);
			// If no widgets exist the array is empty and the loop below does nothing.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

			// Called once before the loop, so all widgets are drawn with the same loaded settings.
			SingleCityAnalogWidgetProvider
					.GetWidgetSettingsValue(getApplicationContext());		

			for (int appWidgetId : appWidgetIds) {
				SingleCityAnalogWidgetProvider.updateAppWidget(
						getApplicationContext(), appWidgetManager,appWidgetId);
				}

		}
	
		catch (Exception e) {
			e.printStackTrace();
		}
		// Stops after every run, whether or not an exception occurred; the alarm starts it again a
		// minute later.
		stopSelf();

		return START_STICKY;
	}
}
