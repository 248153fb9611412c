/*
 * Drives a home-screen widget that lists cities. Several update broadcasts arm a repeating alarm
 * that starts ServiceToUpdateThreeCitiesWidget every minute, and disabling the last widget cancels
 * that alarm. Resizing stores a city count for each widget in the "threeCitiesWidgetPref"
 * preferences, keyed by the widget id as a string, and deleting a widget removes its key. onUpdate
 * only pushes the plain widget_3cities layout to each id.
 */
package com.valtalia.bobsworldclock.threecitieswidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclockWidget.R;

import java.util.Calendar;

public class ThreeCitiesWidgetProvider extends AppWidgetProvider {
	AppWidgetManager widgetManager;
	Calendar calendar = Calendar.getInstance();
	int[] mAppWidgetIds;  

	/**
	 * Reassigned in each method that uses them, so no preference state carries over between
	 * callbacks.
	 */
	SharedPreferences preferences1;
	SharedPreferences.Editor threeCityPrefEditor;


	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		final String action = intent.getAction();
		
		// Each of these actions re-arms the same alarm. FLAG_CANCEL_CURRENT drops the previous
		// PendingIntent before a new one is made.
		if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals("ACTION_WIDGET_UPDATE_FROM_WIDGET")
				|| action.equals("ACTION.WIDGET.UPDATE.FROM.ACTIVITY") || action.equals("ACTION_WIDGET_UPDATE_FROM_ALARM")
				|| action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_SCREEN_OFF)
				|| action.equals(Intent.ACTION_SCREEN_ON) || action.equals("org.divenvrsk.widgets.ExampleProvider.ACTION_WIDGET_REFRESH")) {

			final Intent serviceIntent = new Intent(context
					.getApplicationContext(),
					ServiceToUpdateThreeCitiesWidget.class);
			final AlarmManager m = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			final Calendar calendar = Calendar.getInstance();
			// Truncating to the top of the current hour puts the first trigger in the past, so the
			// alarm fires at once and then every 60 s. For example, at 14:37:12 the start becomes
			// 14:00:00.000.
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			final PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			m.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(),
					60 * 1000, pi);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		}
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			final AppWidgetHost localAppWidgetHost = new AppWidgetHost(context,
					1);
			// If the extra is absent, id 0 is passed.
			localAppWidgetHost.deleteAppWidgetId(intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}

	}    
	
	@Override
	public void onDeleted(Context context, int[] ids) {
		super.onDeleted(context, ids);
		preferences1 = context.getApplicationContext().getSharedPreferences("threeCitiesWidgetPref", Context.MODE_PRIVATE);
		threeCityPrefEditor = preferences1.edit();

		for (int i=0; i<ids.length; i++) {
			// A missing key reads as 0 and is skipped, so only ids with a stored count are
			// removed; commit writes synchronously.
			if (preferences1.getInt(Integer.toString(ids[i]), 0) != 0) {
				threeCityPrefEditor.remove(Integer.toString(ids[i]));
			}
		}
		threeCityPrefEditor.commit();

	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);
		final Intent serviceIntent = new Intent(context.getApplicationContext(),ServiceToUpdateThreeCitiesWidget.class);
		// Same context, request code 0 and service intent as in onReceive, so this PendingIntent
		// matches the scheduled alarm and cancel removes it.
		final PendingIntent pi = PendingIntent.getService(context, 0, serviceIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		final AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		m.cancel(pi);
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int counter = 0; counter < N; ++counter) {
			final int widgetId = appWidgetIds[counter];
			final RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_3cities); 
			appWidgetManager.updateAppWidget(widgetId, updateViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		try {
			// Sizes are read back from the manager rather than from newOptions.
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
			int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

			saveMaxCities(context, minWidth, minHeight, appWidgetId);
			context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	private void saveMaxCities(Context context, int minWidth, int minHeight, int appWidgetId) {


		// Three cities per row: 1 row gives 3, 2 give 6, 3 give 9, and 4 or more are capped at 12.
		// getCellsForSize never returns less than 1, so the last branch covers only taller sizes.
		int rows = getCellsForSize(minHeight);
		preferences1 = context.getApplicationContext().getSharedPreferences("threeCitiesWidgetPref", Context.MODE_PRIVATE);
		threeCityPrefEditor = preferences1.edit();

		if (rows == 1) {
			threeCityPrefEditor.putInt(Integer.toString(appWidgetId), 3);
		} else if(rows == 2) {
			threeCityPrefEditor.putInt(Integer.toString(appWidgetId), 6);
		} else if(rows == 3) {
			threeCityPrefEditor.putInt(Integer.toString(appWidgetId), 9);
		} else if (rows == 4) {
			threeCityPrefEditor.putInt(Integer.toString(appWidgetId), 12);
		} else {
			threeCityPrefEditor.putInt(Integer.toString(appWidgetId), 12);			
		}
		threeCityPrefEditor.commit();
	}
	
	/**
	 * Returns the number of cells needed for given size of the widget.
	 * 
	 * @param size Widget size in dp.
	 * @return Size in number of cells.
	 */
	private static int getCellsForSize(int size) {
		// Finds the smallest n ≥ 2 with 70n − 30 ≥ size and returns n − 1. Size 110 stops at n = 2
		// and gives 1 cell, and 111 reaches n = 3 and gives 2. Any size up to 110, including 0 or
		// a negative value, yields 1.
		int n = 2;
		while (70 * n - 30 < size) {
			++n;
		}
		return n - 1;
	}
}
