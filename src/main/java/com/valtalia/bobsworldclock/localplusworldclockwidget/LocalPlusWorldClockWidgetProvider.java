/*
 * Drives a resizable clock widget: a minute-repeating alarm starts
 * ServiceToUpdateLocalPlusWorldClockWidget, and a per-widget city count derived from the widget's
 * height is kept in the "localPlusGlobalPref" store. onReceive arms the alarm on the listed update
 * broadcasts, onAppWidgetOptionsChanged saves the count and starts the service, onDeleted removes
 * the per-widget counts, and onDisabled cancels the alarm and clears the shared display settings
 * held in the same store. None of these callbacks catch exceptions, so any failure propagates to
 * the caller.
 */
package com.valtalia.bobsworldclock.localplusworldclockwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.valtalia.bobsworldclockWidget.R;

import java.util.Calendar;

public class LocalPlusWorldClockWidgetProvider extends AppWidgetProvider {

    AppWidgetManager widgetManager;
    int[] mAppWidgetIds;
    SharedPreferences.Editor localPlusGlobalPrefEditor;
    /**
     * Both fields are reassigned from the application context by onDeleted, onDisabled and
     * saveMaxCities before use; no value is relied on across calls.
     */
    SharedPreferences preferences1;

    public LocalPlusWorldClockWidgetProvider() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes standard widget broadcasts to onUpdate, onDeleted, onDisabled and
        // onEnabled before the extra handling below.
        super.onReceive(context, intent);
        /*
         * WIDGET UPDATE
         */
        String action = intent.getAction();
        // Only these update broadcasts arm the alarm, so the disabled broadcast does not re-arm
        // the one onDisabled cancels. Nothing here catches exceptions, so a null action
        // propagates out of onReceive.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals("ACTION.WIDGET.UPDATE.FROM.ACTIVITY") || action.equals("ACTION_WIDGET_UPDATE_FROM_ALARM") || action.equals("ACTION_WIDGET_UPDATE_FROM_WIDGET") || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON) || action.equals("org.example.widgets.ExampleProvider.ACTION_WIDGET_REFRESH")) {

            Intent in = new Intent(context.getApplicationContext(), ServiceToUpdateLocalPlusWorldClockWidget.class);
            AlarmManager al = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Zeroing minutes, seconds and milliseconds puts the first trigger at the top of the
            // current hour, already in the past, so the alarm fires at once and repeats every
            // 60,000 ms afterwards.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            PendingIntent pi = null;
            if (pi == null) {
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any prior PendingIntent for
                // this service, so each update broadcast re-arms one alarm rather than stacking
                // more.
                pi = PendingIntent.getService(context, 0, in,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // repeat every minute
            al.setRepeating(AlarmManager.RTC, cal.getTime().getTime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, pi);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        }

        // finally we implement the deleted action
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // A missing id extra becomes 0; this runs after onDeleted has already handled the same
            // broadcast.
            AppWidgetHost mAppWidgetHost = new AppWidgetHost(context,
                    1);
            mAppWidgetHost.deleteAppWidgetId(intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }


    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        preferences1 = context.getApplicationContext()
                .getSharedPreferences("localPlusGlobalPref", Context.MODE_PRIVATE);
        localPlusGlobalPrefEditor = preferences1.edit();
        for (int i = 0; i < appWidgetIds.length; i++) {
            // saveMaxCities stores only 4, 8 or 12, so this non-zero test removes every key it
            // wrote; all removals go out in one commit.
            if (preferences1.getInt(Integer.toString(appWidgetIds[i]), 0)
                    != 0) {
                localPlusGlobalPrefEditor.remove(Integer
                        .toString(appWidgetIds[i]));
            }
        }
        localPlusGlobalPrefEditor.commit();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Matches the PendingIntent from onReceive (same service, request code 0) so cancel stops
        // the repeating alarm once no instance remains.
        Intent in = new Intent(context.getApplicationContext(), ServiceToUpdateLocalPlusWorldClockWidget.class);
        PendingIntent pi = null;
        if (pi == null) {
            pi = PendingIntent.getService(context, 0, in,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager al = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        al.cancel(pi);

        preferences1 = context.getApplicationContext()
                .getSharedPreferences("localPlusGlobalPref", Context.MODE_PRIVATE);

        // Clears the shared look-and-time settings when the last instance is removed, so a newly
        // added widget starts with none of these keys set.
        localPlusGlobalPrefEditor = preferences1.edit();
        localPlusGlobalPrefEditor.remove("opacityValue");
        localPlusGlobalPrefEditor.remove("opacityFontValue");
        localPlusGlobalPrefEditor.remove("timeformatset");
        localPlusGlobalPrefEditor.remove("daynightview");
        localPlusGlobalPrefEditor.remove("IsDisplayDate");
        localPlusGlobalPrefEditor.remove("backgroundTheme");
        localPlusGlobalPrefEditor.remove("selected_hour_day");
        localPlusGlobalPrefEditor.remove("selected_minute_day");
        localPlusGlobalPrefEditor.remove("selected_hour_night");
        localPlusGlobalPrefEditor.remove("selected_minute_night");
        localPlusGlobalPrefEditor.remove("bg_color");
        localPlusGlobalPrefEditor.remove("font_color");

        localPlusGlobalPrefEditor.commit();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] mAppWidgetIds) {
        final int N = mAppWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int counter = 0; counter < N; counter++) {
            int widgetId = mAppWidgetIds[counter];

            // Get the layout for the App Widget
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_localplusworldclock);
            // Pushes the bare layout with no view changes, resetting each listed widget to the
            // layout's defaults.
            appWidgetManager.updateAppWidget(widgetId, updateViews);
        }

        super.onUpdate(context, appWidgetManager, mAppWidgetIds);

    }

    @TargetApi(16)
    @SuppressLint("NewApi")
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {

        // Uses the stored options rather than newOptions; heights are in dp and a missing value
        // reads as 0, which becomes one row.
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

        int minWidth = options
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options
                .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        // The count is committed synchronously before startService, so the service started next
        // can already read it.
        saveMaxCities(context, minWidth, minHeight, appWidgetId);

        Intent service = new Intent(context,
                ServiceToUpdateLocalPlusWorldClockWidget.class);
        context.startService(service);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);

    }

    private void saveMaxCities(Context context, int minWidth, int minHeight, int appWidgetId) {


        // Width is ignored; e.g. a 300 dp minimum height gives 4 rows and so 12 cities.
        int rows = getCellsForSize(minHeight);


        preferences1 = context.getApplicationContext()
                .getSharedPreferences("localPlusGlobalPref", Context.MODE_PRIVATE);
        localPlusGlobalPrefEditor = preferences1.edit();

        // One or two rows both store 4 cities, three rows store 8, and four or more are capped at
        // 12.
        if (rows == 1) {
            localPlusGlobalPrefEditor.putInt(Integer.toString(appWidgetId), 4);
        } else if (rows == 2) {
            localPlusGlobalPrefEditor.putInt(Integer.toString(appWidgetId), 4);
        } else if (rows == 3) {
            localPlusGlobalPrefEditor.putInt(Integer.toString(appWidgetId), 8);
        } else if (rows == 4) {
            localPlusGlobalPrefEditor.putInt(Integer.toString(appWidgetId), 12);
        } else {
            localPlusGlobalPrefEditor.putInt(Integer.toString(appWidgetId), 12);
        }

        localPlusGlobalPrefEditor.commit();

    }

    /**
     * Counts rows of 70 dp with a 30 dp allowance: heights up to 110 give 1, up to 180 give 2, up
     * to 250 give 3, up to 320 give 4. For 300: n=2 (110<300), n=3 (180<300), n=4 (250<300), n=5
     * stops at 320, returning 4.
     */
    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

}
