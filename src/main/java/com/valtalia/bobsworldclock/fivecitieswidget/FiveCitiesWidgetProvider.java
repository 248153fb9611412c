/*
 * Keeps a resizable home-screen widget refreshed by a repeating alarm and stores, per widget id,
 * how many cities its height allows. On the listed update broadcasts, onReceive arms an RTC alarm
 * that starts ServiceToUpdateFiveCitiesWidget every minute, and onDisabled cancels it with an
 * identically built PendingIntent. onAppWidgetOptionsChanged turns the widget's minimum height
 * into a row count, saves the matching city count in the "fiveCitiesWidgetPref" store under the
 * widget id, then starts the service; onDeleted drops those entries. Every overridden callback
 * with its own logic catches and prints its exceptions, so none reaches the broadcast dispatcher.
 */
package com.valtalia.bobsworldclock.fivecitieswidget;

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

public class FiveCitiesWidgetProvider extends AppWidgetProvider {

    AppWidgetManager widgetManager;
    Calendar calendar = Calendar.getInstance();
    /**
     * Reassigned from the application context by onDeleted and saveMaxCities before each use, so
     * nothing is carried between calls.
     */
    SharedPreferences.Editor fiveCityPrefEditor;
    SharedPreferences preferences1;

    public FiveCitiesWidgetProvider() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first routes the standard widget broadcasts to onUpdate, onDeleted,
        // onDisabled and onEnabled; the handling below runs after that.
        super.onReceive(context, intent);
        try {
            String action = intent.getAction();
            // Only these update broadcasts arm the alarm, so the disabled broadcast does not re-arm
            // the one onDisabled cancels. A null action throws here and is caught below.
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals("ACTION.WIDGET.UPDATE.FROM.ACTIVITY") || action.equals("ACTION_WIDGET_UPDATE_FROM_ALARM") || action.equals("ACTION_WIDGET_UPDATE_FROM_WIDGET") || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON) || action.equals("org.example.widgets.ExampleProvider.ACTION_WIDGET_REFRESH")) {

                Intent in = new Intent(context.getApplicationContext(), ServiceToUpdateFiveCitiesWidget.class);
                AlarmManager al = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The first trigger is the top of the current hour, e.g. 14:37:12 becomes
                // 14:00:00, which is already past, so the alarm fires at once and then repeats.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MINUTE, 00);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                PendingIntent pi = null;
                if (pi == null) {
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
                    // for this service, so repeated broadcasts re-arm the same alarm instead of
                    // adding another.
                    pi = PendingIntent.getService(context, 0, in,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                }
                // repeat every minute
                al.setRepeating(AlarmManager.RTC, cal.getTime().getTime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, pi);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            }

            // finally we implement the deleted action
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
                // The id defaults to 0 when the extra is missing; onDeleted has already seen this
                // same broadcast through super.onReceive.
                AppWidgetHost mAppWidgetHost = new AppWidgetHost(context,
                        1);
                mAppWidgetHost.deleteAppWidgetId(intent.getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        try {
            preferences1 = context.getApplicationContext()
                    .getSharedPreferences("fiveCitiesWidgetPref", Context.MODE_PRIVATE);
            fiveCityPrefEditor = preferences1.edit();
            for (int i = 0; i < appWidgetIds.length; i++) {
                // Only keys holding a non-zero count are removed; saveMaxCities stores only 3, 6,
                // 9 or 12, so every saved widget entry is cleared, and one commit writes all
                // removals.
                if (preferences1.getInt(Integer.toString(appWidgetIds[i]), 0)
                        != 0) {
                    fiveCityPrefEditor.remove(Integer
                            .toString(appWidgetIds[i]));
                }
            }
            fiveCityPrefEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        try {
            // Built exactly like the PendingIntent in onReceive (same service, request code 0) so
            // AlarmManager.cancel matches it and the alarm stops once the last instance is gone.
            Intent in = new Intent(context.getApplicationContext(), ServiceToUpdateFiveCitiesWidget.class);
            PendingIntent pi = null;
            if (pi == null) {
                pi = PendingIntent.getService(context, 0, in,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }
            AlarmManager al = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            al.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        try {
            final int N = appWidgetIds.length;
            for (int counter = 0; counter < N; counter++) {
                int widgetId = appWidgetIds[counter];

                // Each listed widget gets a fresh RemoteViews of the bare layout with no view
                // changes applied, resetting it to the layout's defaults.
                RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_6cities);
                appWidgetManager.updateAppWidget(widgetId, updateViews);
            }

            super.onUpdate(context, appWidgetManager, appWidgetIds);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(16)
    @SuppressLint("NewApi")
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        try {
            // Reads the stored options rather than newOptions; heights are in dp, and a missing
            // key yields 0, which maps to one row.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            int minWidth = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options
                    .getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // commit() writes synchronously, so the new count is stored before the service below
            // starts.
            saveMaxCities(context, minWidth, minHeight, appWidgetId);

            Intent service = new Intent(context,
                    ServiceToUpdateFiveCitiesWidget.class);
            context.startService(service);
            super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                    newOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void saveMaxCities(Context context, int minWidth, int minHeight, int appWidgetId) {

        try {

            // Only the height decides the count; e.g. a 200 dp minimum gives 3 rows.
            int rows = getCellsForSize(minHeight);


            preferences1 = context.getApplicationContext()
                    .getSharedPreferences("fiveCitiesWidgetPref", Context.MODE_PRIVATE);
            fiveCityPrefEditor = preferences1.edit();

            // Three cities per row: 1 row stores 3, 2 store 6, 3 store 9, and 4 or more are capped
            // at 12.
            if (rows == 1) {
                fiveCityPrefEditor.putInt(Integer.toString(appWidgetId), 3);
            } else if (rows == 2) {
                fiveCityPrefEditor.putInt(Integer.toString(appWidgetId), 6);
            } else if (rows == 3) {
                fiveCityPrefEditor.putInt(Integer.toString(appWidgetId), 9);
            } else if (rows == 4) {
                fiveCityPrefEditor.putInt(Integer.toString(appWidgetId), 12);
            } else {
                fiveCityPrefEditor.putInt(Integer.toString(appWidgetId), 12);
            }
            fiveCityPrefEditor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns how many 70 dp rows the height spans: up to 110 gives 1, 111–180 gives 2, 181–250
     * gives 3, 251–320 gives 4. Trace for 200: n=2 checks 110<200, n=3 checks 180<200, n=4 stops
     * at 250, returning 3. Zero or negative sizes return 1.
     */
    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

}
