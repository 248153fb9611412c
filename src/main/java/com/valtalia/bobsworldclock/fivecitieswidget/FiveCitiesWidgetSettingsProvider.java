/*
 * Reads the widget's stored settings into controls and into two edit arrays when the page opens.
 * The colour and time pickers change only those arrays and their views, and Save writes everything
 * back in one commit before restarting the widget's service. Every preference key goes through
 * key(), both when onCreate reads it and when putValues writes it, so a subclass that renames keys
 * changes both sides together. putValues reads the controls that onCreate set up, so it relies on
 * onCreate having run to its end.
 */
package com.valtalia.bobsworldclock.fivecitieswidget;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valtalia.bobsworldclock.app.LauncherActivity;
import com.valtalia.bobsworldclock.singlecityanalogwidget.ColorPickerDialog;
import com.valtalia.bobsworldclockWidget.R;

import java.util.Locale;

/**
 * Settings page of the five-cities widget, opened by a tap on the widget (extras EXTRA_APPWIDGET_ID
 * and "flag"=1). It edits the keys ServiceToUpdateFiveCitiesWidget reads from "fiveCitiesWidgetPref",
 * saves them and restarts that service. The three-cities, local-plus-world-clock and single-city
 * digital pages subclass it: their constructors change the file, service, defaults and hidden parts,
 * and the single-city page maps the key names through key().
 */
public class FiveCitiesWidgetSettingsProvider extends Activity
{
	/**
	 * Field initialisers run before a subclass constructor body, so the subclass overwrites these
	 * values, and onCreate, which runs later, sees the subclass's choices.
	 */
	protected String prefName = "fiveCitiesWidgetPref";
	protected Class<?> serviceClass = ServiceToUpdateFiveCitiesWidget.class;
	protected int defaultOpacity = 15;
	protected int defaultFontOpacity = 60;
	/**
	 * Only 24 checks the 24-hour box; any other default, such as 15 on the single-city page,
	 * leaves it unchecked, and saving then writes 12.
	 */
	protected int defaultTimeFormat = 12;
	protected boolean defaultDayNight = true;
	protected boolean defaultShowDate = true;
	/** Row counts offered, stored under the widget id; null hides rows, font size and "Manage list of cities". */
	protected int[] rowChoices = { 3, 6, 9, 12, 15 };
	protected int defaultRows = 6;
	/** False hides the day and night colour pairs, which the widget does not read. */
	protected boolean dayNightColours = true;

	/**
	 * The theme is stored as its spinner position, so the order of this array decides which theme
	 * an already saved widget gets back.
	 */
	static final String[] THEMES = { "None", "Wooden", "Steel", "Brick", "Nature", "Chocolate", "Kitty" };
	static final String[] FONT_SIZES = { "Default", "Small", "Normal", "Large" };
	/** The services compare font_size with these resource ids; 12 (their default) keeps the layout's sizes. */
	static final int[] FONT_SIZE_VALUES = { 12, R.dimen.font_size_small, R.dimen.font_size_normal, R.dimen.font_size_large };
	/**
	 * These three tables are read in parallel: index i pairs a key with its default and its colour
	 * box. Indexes 0 and 1 are the pair that is always saved, and 2 to 5 are the day and night
	 * pairs.
	 */
	static final String[] COLOR_KEYS = { "bg_color", "font_color", "bg_color_day", "font_color_day", "bg_color_night", "font_color_night" };
	static final int[] COLOR_DEFAULTS = { Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE };
	static final int[] COLOR_BOX_IDS = { R.id.settings_bg_color, R.id.settings_font_color, R.id.settings_bg_color_day,
			R.id.settings_font_color_day, R.id.settings_bg_color_night, R.id.settings_font_color_night };
	/**
	 * Hour and minute alternate: indexes 0 and 1 hold the day start (7:30 by default), and 2 and 3
	 * hold the night start (19:30).
	 */
	static final String[] TIME_KEYS = { "selected_hour_day", "selected_minute_day", "selected_hour_night", "selected_minute_night" };
	static final int[] TIME_DEFAULTS = { 7, 30, 19, 30 };

	/**
	 * Stays INVALID when the intent carries no id, and onCreate then finishes before prefs or any
	 * control is set up.
	 */
	protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	protected SharedPreferences prefs;
	/**
	 * Hold the edits until Save: the pickers change only these arrays and the boxes, so Cancel
	 * just finishes and nothing is written.
	 */
	int[] mColors = new int[COLOR_KEYS.length];
	int[] mTimes = new int[TIME_KEYS.length];
	SeekBar bgOpacity, fontOpacity;
	CheckBox format24, dayNight, showDate;
	Spinner fontSize, rows, theme;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTheme(R.style.AppBaseTheme);
		setContentView(R.layout.settings_widget);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Without a widget id there is no row key and no widget to update, so the page closes at
		// once; the single-city subclass checks isFinishing after super.onCreate for this case.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
			return;
		}
		prefs = getApplicationContext().getSharedPreferences(prefName, MODE_PRIVATE);

		// Every control starts at the stored value, or at the service's default when none is stored.
		bgOpacity = (SeekBar) findViewById(R.id.settings_bg_opacity);
		bgOpacity.setProgress(prefs.getInt(key("opacityValue"), defaultOpacity));
		fontOpacity = (SeekBar) findViewById(R.id.settings_font_opacity);
		fontOpacity.setProgress(prefs.getInt(key("opacityFontValue"), defaultFontOpacity));
		format24 = (CheckBox) findViewById(R.id.settings_24h);
		format24.setChecked(prefs.getInt(key("timeformatset"), defaultTimeFormat) == 24);
		dayNight = (CheckBox) findViewById(R.id.settings_daynight);
		dayNight.setChecked(prefs.getBoolean(key("daynightview"), defaultDayNight));
		showDate = (CheckBox) findViewById(R.id.settings_show_date);
		showDate.setChecked(prefs.getBoolean(key("IsDisplayDate"), defaultShowDate));

		theme = setUpSpinner(R.id.settings_theme, THEMES);
		int storedTheme = prefs.getInt(key("backgroundTheme"), 0);
		// A stored theme outside 0..6, for example -1 or 7, falls back to position 0, "None", so
		// setSelection never gets an index outside the list.
		theme.setSelection(storedTheme >= 0 && storedTheme < THEMES.length ? storedTheme : 0);

		fontSize = setUpSpinner(R.id.settings_font_size, FONT_SIZES);
		if (rowChoices != null)
		{
			// A stored size missing from FONT_SIZE_VALUES makes indexOf return -1, which is
			// clamped to position 0, "Default" (value 12).
			fontSize.setSelection(Math.max(0, indexOf(FONT_SIZE_VALUES, prefs.getInt(key("font_size"), 12))));
			String[] rowLabels = new String[rowChoices.length];
			for (int i = 0; i < rowChoices.length; i++)
				rowLabels[i] = String.valueOf(rowChoices[i]);
			rows = setUpSpinner(R.id.settings_rows, rowLabels);
			// The row count is stored under the bare widget id, for example key "42" holding 6,
			// without passing through key(). A stored count that is not offered, say 7, falls back
			// to the position of defaultRows: 6 gives index 1.
			int index = indexOf(rowChoices, prefs.getInt(String.valueOf(appWidgetId), defaultRows));
			rows.setSelection(index >= 0 ? index : indexOf(rowChoices, defaultRows));
			findViewById(R.id.settings_manage_cities).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(FiveCitiesWidgetSettingsProvider.this, LauncherActivity.class));
				}
			});
		}
		else
		{
			findViewById(R.id.settings_font_size_row).setVisibility(View.GONE);
			findViewById(R.id.settings_rows_row).setVisibility(View.GONE);
			findViewById(R.id.settings_manage_cities).setVisibility(View.GONE);
		}

		if (!dayNightColours)
			findViewById(R.id.settings_daynight_colors).setVisibility(View.GONE);
		for (int i = 0; i < COLOR_KEYS.length; i++)
		{
			// Each colour key goes through key(), so the single-city page reads, for example,
			// "bg_color42".
			mColors[i] = prefs.getInt(key(COLOR_KEYS[i]), COLOR_DEFAULTS[i]);
			findViewById(COLOR_BOX_IDS[i]).setBackgroundColor(mColors[i]);
		}

		for (int i = 0; i < TIME_KEYS.length; i++)
			mTimes[i] = prefs.getInt(key(TIME_KEYS[i]), TIME_DEFAULTS[i]);
		// The last argument is the index of the first item of the pair in mTimes: 0 for the day
		// pair, 2 for the night pair.
		setUpTimeRow(R.id.settings_day_start, "Day starts at", 0);
		setUpTimeRow(R.id.settings_night_start, "Night starts at", 2);

		findViewById(R.id.save_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSave();
			}
		});
		findViewById(R.id.cancel_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * The preference key for a setting; the single-city page overrides it to rename keys and add the
	 * widget id.
	 */
	protected String key(String name)
	{
		return name;
	}

	/** Writes every setting to the editor. Subclasses may add their own keys. */
	protected void putValues(SharedPreferences.Editor editor)
	{
		// Writes the same keys, mapped through the same key(), that onCreate read, so a saved
		// value shows up the next time the page opens.
		editor.putInt(key("opacityValue"), bgOpacity.getProgress());
		editor.putInt(key("opacityFontValue"), fontOpacity.getProgress());
		// Only 24 or 12 is ever written, whatever the default was.
		editor.putInt(key("timeformatset"), format24.isChecked() ? 24 : 12);
		editor.putBoolean(key("daynightview"), dayNight.isChecked());
		editor.putBoolean(key("IsDisplayDate"), showDate.isChecked());
		editor.putInt(key("backgroundTheme"), theme.getSelectedItemPosition());
		if (rowChoices != null)
		{
			// Stores the size value rather than the position: position 0 writes 12, which the
			// services take as "keep the layout's sizes".
			editor.putInt(key("font_size"), FONT_SIZE_VALUES[fontSize.getSelectedItemPosition()]);
			// The spinner's labels were built from rowChoices in the same order, so position i
			// saves rowChoices[i]; for example, position 2 saves 9 on the five-cities page.
			editor.putInt(String.valueOf(appWidgetId), rowChoices[rows.getSelectedItemPosition()]);
		}
		for (int i = 0; i < COLOR_KEYS.length; i++)
		{
			// i < 2 makes sure bg_color and font_color are always saved; the day and night pairs
			// are written only when the page shows them.
			if (dayNightColours || i < 2)
				editor.putInt(key(COLOR_KEYS[i]), mColors[i]);
		}
		for (int i = 0; i < TIME_KEYS.length; i++)
			editor.putInt(key(TIME_KEYS[i]), mTimes[i]);
	}

	/** Saves with commit(), so the service started next reads the new values, then closes the page. */
	protected void onSave()
	{
		SharedPreferences.Editor editor = prefs.edit();
		putValues(editor);
		editor.commit();
		startService(new Intent(getApplicationContext(), serviceClass));
		// finish only schedules the close, so a subclass that calls super.onSave() and then does
		// more work still runs that work.
		finish();
	}

	public void showColorPickerDialog(final View v)
	{
		// The box's position in COLOR_BOX_IDS is also its slot in mColors and COLOR_KEYS, so one
		// lookup ties the tapped view to the value that will be saved.
		final int index = indexOf(COLOR_BOX_IDS, v.getId());
		ColorPickerDialog ob = new ColorPickerDialog(FiveCitiesWidgetSettingsProvider.this, mColors[index], new ColorPickerDialog.OnColorSelectedListener()
		{
			@Override
			public void onColorSelected(int color)
			{
				mColors[index] = color;
				v.setBackgroundColor(color);
			}
		});

		ob.setOwnerActivity(FiveCitiesWidgetSettingsProvider.this);
		ob.show();
	}

	/**
	 * Fills the spinner with the labels in array order, so spinner positions equal array indexes,
	 * which both onCreate and putValues rely on.
	 */
	Spinner setUpSpinner(int id, String[] labels)
	{
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	/** A row showing "label: HH:mm" from mTimes[first] and mTimes[first + 1]; a tap edits it. */
	void setUpTimeRow(int id, final String label, final int first)
	{
		final TextView row = (TextView) findViewById(id);
		// Locale.US keeps the digits Western Arabic whatever the device locale, and %02d pads
		// them, so 7 and 5 show as "07:05".
		row.setText(String.format(Locale.US, "%s: %02d:%02d", label, mTimes[first], mTimes[first + 1]));
		row.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker opens in 24-hour mode on the pair's current values; a chosen time
				// changes only mTimes and the row text until onSave.
				new TimePickerDialog(FiveCitiesWidgetSettingsProvider.this, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						mTimes[first] = hourOfDay;
						mTimes[first + 1] = minute;
						row.setText(String.format(Locale.US, "%s: %02d:%02d", label, hourOfDay, minute));
					}
				}, mTimes[first], mTimes[first + 1], true).show();
			}
		});
	}

	/**
	 * A linear search that returns the first matching index, or -1 when the value is absent; the
	 * callers in onCreate either clamp -1 or fall back to a default.
	 */
	static int indexOf(int[] values, int value)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == value) return i;
		}
		return -1;
	}
}
