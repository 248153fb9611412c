/*
 * Schedules, cancels and clears up the updates of the single-city widget. onReceive starts a
 * repeating one-minute alarm that launches ServiceToUpdateSingleCityWidget when the device boots
 * or its time, date or zone changes, and it releases host ids of deleted widgets. onDisabled
 * cancels that alarm using an identical service PendingIntent. onDeleted removes each deleted
 * widget's stored settings. onUpdate only pushes the bare layout; the service fills in the
 * content.
 */
package com.valtalia.bobsworldclock.singlecitywidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclockWidget.R;

import java.util.Calendar;

public class SingleCityWidgetProvider extends AppWidgetProvider {

	AppWidgetManager widgetManager;
	int[] mAppWidgetIds;

	/*
	 * Will be called when the device boots or the time, date or timezone changes and
	 * (re)schedules the alarm that updates the widget every minute. Also
	 * deletes the widget id from the host when a widget is deleted (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();

		// Only these four broadcasts reschedule the alarm; widget update broadcasts go on to
		// AppWidgetProvider through super.onReceive.
		if (action.equals("android.intent.action.BOOT_COMPLETED")
				|| action.equals("android.intent.action.TIME_SET")
				|| action.equals("android.intent.action.DATE_CHANGED")
				|| action.equals("android.intent.action.TIMEZONE_CHANGED")) {
			PendingIntent pi = null;
			Intent serviceIntent = new Intent(context.getApplicationContext(),
					ServiceToUpdateSingleCityWidget.class);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Minute, second and millisecond are zeroed but the hour is kept, so the first trigger
			// is the start of the current hour.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
			// service intent, so rescheduling on each broadcast keeps a single alarm.
			if (pi == null) {
				pi = PendingIntent.getService(context, 0, serviceIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
			}

			// RTC rather than RTC_WAKEUP, repeating every 60000 ms, which is one minute.
			alarmManager.setRepeating(AlarmManager.RTC, cal.getTime()
					.getTime(), 60000, pi);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		}
		// Releases the deleted widget's id from host 1; if the extra is missing,
		// INVALID_APPWIDGET_ID is passed instead.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			AppWidgetHost appWidgetHost = new AppWidgetHost(context, 1);
			appWidgetHost.deleteAppWidgetId(intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID));
		}

	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Perform this loop procedure for each Widget that belongs to this
		// provider
	
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			// The layout is pushed without texts or colours; those are set by the service.
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget_digi1);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

		// Call the parent
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		PendingIntent pi = null;
		Intent serviceIntent = new Intent(context.getApplicationContext(),
				ServiceToUpdateSingleCityWidget.class);
		if (pi == null) {
			// Building the same service intent with request code 0 yields a PendingIntent that
			// matches the one scheduled in onReceive, which is what lets cancel remove that alarm.
			pi = PendingIntent.getService(context, 0, serviceIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
		}
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Stop the one-minute widget updates
		alarmManager.cancel(pi);
	}

	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

	}

	/*
	 * Will be called when the widget is deleted from the home screen. Removes widget settings from SharedPreferences (non-Javadoc)
	 * @see
	 * android.appwidget.AppWidgetProvider#onDeleted(android.content.Context,
	 * int[])
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		SharedPreferences singleCityPref = context.getSharedPreferences(
				"singleCityPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor singleCityPrefEditor = singleCityPref.edit();

		// The 18 keys removed here are the same per-widget keys the service reads, so no settings
		// of a deleted id remain.
		for (int appWidgetId : appWidgetIds) {
			singleCityPrefEditor.remove("city_digi" + appWidgetId);
			singleCityPrefEditor.remove("zone_digi" + appWidgetId);
			singleCityPrefEditor.remove("selected_hour_day" + appWidgetId);
			singleCityPrefEditor.remove("selected_minute_day" + appWidgetId);
			singleCityPrefEditor.remove("selected_hour_night" + appWidgetId);
			singleCityPrefEditor.remove("selected_minute_night" + appWidgetId);
			singleCityPrefEditor.remove("bg_color" + appWidgetId);
			singleCityPrefEditor.remove("font_color" + appWidgetId);
			singleCityPrefEditor.remove("bg_color_day" + appWidgetId);
			singleCityPrefEditor.remove("font_color_day" + appWidgetId);
			singleCityPrefEditor.remove("bg_color_night" + appWidgetId);
			singleCityPrefEditor.remove("font_color_night" + appWidgetId);
			singleCityPrefEditor.remove("timeformatset" + appWidgetId);
			singleCityPrefEditor.remove("background_opacity_value" + appWidgetId);
			singleCityPrefEditor.remove("font_opacity_value" + appWidgetId);
			singleCityPrefEditor.remove("day_night_indicator_enabled" + appWidgetId);
			singleCityPrefEditor.remove("bg_theme" + appWidgetId);
			singleCityPrefEditor.remove("show_date_instead_of_lag" + appWidgetId);
		}
		// commit writes synchronously, so the keys are gone before this callback returns.
		singleCityPrefEditor.commit();
	}
}
