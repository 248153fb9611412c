package com.valtalia.bobsworldclock.singlecitywidget;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalia.bobsworldclock.fivecitieswidget.FiveCitiesWidgetSettingsProvider;
import com.valtalia.bobsworldclockWidget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Configure activity (APPWIDGET_CONFIGURE) and tap settings page (extras "appWidgetId", "flag"=1)
 * of the single-city digital widget. It adds a city choice to the shared settings page and writes
 * every key ServiceToUpdateSingleCityWidget reads from "singleCityPref", each suffixed with the
 * widget id. Saving returns RESULT_OK, arms the service's one-minute alarm as
 * SingleCityWidgetProvider does (so its onDisabled cancels it) and starts the service.
 */
public class SingleCityDigiWidgetSettingsPage extends FiveCitiesWidgetSettingsProvider
{
	String mCityName = "";
	String mZoneId = "";
	/** Lines of the raw city file as {city, zone id, country}. */
	List<String[]> cities = new ArrayList<String[]>();
	TextView cityName;

	public SingleCityDigiWidgetSettingsPage()
	{
		prefName = "singleCityPref";
		serviceClass = ServiceToUpdateSingleCityWidget.class;
		defaultTimeFormat = 15;
		defaultDayNight = false;
		defaultShowDate = false;
		rowChoices = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Backing out of the configure step must not add the widget.
		setResult(RESULT_CANCELED);
		super.onCreate(savedInstanceState);
		if (isFinishing()) return;

		mCityName = prefs.getString("city_digi" + appWidgetId, "");
		mZoneId = prefs.getString("zone_digi" + appWidgetId, "");
		cityName = (TextView) findViewById(R.id.settings_city);
		cityName.setVisibility(View.VISIBLE);
		showCityName();
		cityName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showSelectCityDialog();
			}
		});
	}

	/** This widget's keys have other names and end with the widget id, e.g. "zone_digi42". */
	@Override
	protected String key(String name)
	{
		if (name.equals("opacityValue")) name = "background_opacity_value";
		else if (name.equals("opacityFontValue")) name = "font_opacity_value";
		else if (name.equals("daynightview")) name = "day_night_indicator_enabled";
		else if (name.equals("IsDisplayDate")) name = "show_date_instead_of_lag";
		else if (name.equals("backgroundTheme")) name = "bg_theme";
		return name + appWidgetId;
	}

	@Override
	protected void putValues(SharedPreferences.Editor editor)
	{
		super.putValues(editor);
		editor.putString("city_digi" + appWidgetId, mCityName);
		editor.putString("zone_digi" + appWidgetId, mZoneId);
	}

	@Override
	protected void onSave()
	{
		// The service deletes a widget that has no zone, so a city must be chosen first.
		if ("".equals(mZoneId))
		{
			Toast.makeText(this, "Please choose a city", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, result);
		super.onSave();

		// As in SingleCityWidgetProvider.onReceive: first trigger at the top of the current hour
		// (already past, so at once), then every minute.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, ServiceToUpdateSingleCityWidget.class), PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC, cal.getTime().getTime(), 60000, pi);
	}

	void showCityName()
	{
		if ("".equals(mCityName))
			cityName.setText("Choose a city");
		else
			cityName.setText(getString(R.string.selected_city) + ": " + mCityName);
	}

	/** Lines are "City,ZoneId,Country[,...]"; shorter lines are skipped. */
	void loadCityList()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.cities_finaloriginal_new_forsinglewidgets)));
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.split(",");
				if (fields.length >= 3)
					cities.add(new String[] { fields[0].trim(), fields[1].trim(), fields[2].trim() });
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** City list with a search box; cities whose name or country starts with the text are shown. */
	void showSelectCityDialog()
	{
		if (cities.isEmpty()) loadCityList();
		final List<String[]> shown = new ArrayList<String[]>(cities);
		final ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(this, R.layout.select_city_row, R.id.cityname, shown)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.cityname)).setText(getItem(position)[0]);
				((TextView) row.findViewById(R.id.countryname)).setText(getItem(position)[2]);
				return row;
			}
		};

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.select_city_for_analog_clock);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ListView cityList = (ListView) dialog.findViewById(R.id.cityListView);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				mCityName = shown.get(position)[0];
				mZoneId = shown.get(position)[1];
				showCityName();
				dialog.dismiss();
			}
		});

		((EditText) dialog.findViewById(R.id.searchcity)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String text = s.toString().trim().toLowerCase(Locale.ENGLISH);
				shown.clear();
				for (String[] c : cities)
				{
					if (c[0].toLowerCase(Locale.ENGLISH).startsWith(text) || c[2].toLowerCase(Locale.ENGLISH).startsWith(text))
						shown.add(c);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		dialog.show();
	}
}
