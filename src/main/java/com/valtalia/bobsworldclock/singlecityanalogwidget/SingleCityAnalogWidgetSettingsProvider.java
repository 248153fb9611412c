/*
 * Runs the settings screen for a single-city analog clock widget. It loads the saved city, zone,
 * colours, day/night flag and opacity from the "singleCityPrefAnalog" preferences, and lets the
 * user change them through a searchable city dialog, colour pickers, a checkbox and a seek bar.
 * Edits stay in fields until Save writes them back, refreshes the provider and starts the update
 * service; Cancel just finishes. The raw city file is read into two lists. The dialog's adapter
 * filters the short "city,country" list, and a row click maps the chosen row back to its full
 * record to get the zone.
 */
package com.valtalia.bobsworldclock.singlecityanalogwidget;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtalia.bobsworldclockWidget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class SingleCityAnalogWidgetSettingsProvider extends Activity
{
	/**
	 * Preferences file shared by the settings screen and the widget; the city and zone keys end in
	 * the widget id, while the other keys are the same for every widget id.
	 */
	SharedPreferences	singleCityPrefAnalog;
	SharedPreferences.Editor	singleCityPrefAnalogEditor;
	/**
	 * Static, so the dialog and the restore path see the same values; onCreate overwrites them
	 * from preferences on each launch.
	 */
	static public String mCityName = "";
	static public String mZoneId = "";
	/**
	 * Working colours as ARGB ints; they are stored as hex strings without the leading "#".
	 */
	static int mBgColor = Color.BLACK;
	static int mFontColor = Color.WHITE;
	boolean dayNightViewEnabled = true;
	/**
	 * Seek bar position; it is saved only when Save is pressed.
	 */
	int opacityValue = 15;
	
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Display strings "city,country" that feed the adapter, e.g. "Paris,France".
	 */
	List<String> cityRecords = new ArrayList<String>();
	/**
	 * Unmodified file lines, searched on a row click to recover the zone field.
	 */
	List<String> completeCityRecords = new ArrayList<String>();
	/**
	 * Colour swatches; their view ids also act as keys in getColorBoxColor and setColorBoxColor.
	 */
	RelativeLayout bgColor = null;
	RelativeLayout fontColor = null;
	static TextView cityName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setTheme(R.style.AppBaseTheme);
			setContentView(R.layout.singlecityanalogwidgetsettingslayout);

			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// getInt returns 0 when the extra is absent, which equals INVALID_APPWIDGET_ID, so a
			// missing id also reaches the branch below.
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

			if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				// 如果没有提供AppwidgetId，那么就只是退出
				finish();
			}

			// Fills both city lists before the dialog can be opened, because the dialog's adapter
			// is built on cityRecords.
			loadCityList();
			int parentWidth;
			int buttonHeight;

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			parentWidth = displaymetrics.widthPixels;
			// Converts 50 dp to pixels; at a density of 3.0 this gives 150 px.
			buttonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displaymetrics);

			// Each button gets half the screen minus one pixel, e.g. 1080 px gives two buttons of
			// 539 px with a 2 px gap.
			RelativeLayout.LayoutParams layoutForSaveButton = new RelativeLayout.LayoutParams(parentWidth / 2 - 1, buttonHeight);
			RelativeLayout.LayoutParams layoutForCancelButton = new RelativeLayout.LayoutParams(parentWidth / 2 - 1, buttonHeight);

			singleCityPrefAnalog = getApplicationContext().getSharedPreferences("singleCityPrefAnalog", MODE_PRIVATE);
			singleCityPrefAnalogEditor = singleCityPrefAnalog.edit();

			cityName = (TextView) findViewById(R.id.selectedCity);
			// Per-widget keys; a widget that was never saved reads an empty city and zone.
			mCityName = singleCityPrefAnalog.getString("city_ana_" + appWidgetId, "");
			mZoneId = singleCityPrefAnalog.getString("zone_new_ana_" + appWidgetId, "");
			cityName.setText(getApplicationContext().getString(R.string.selected_city) + ": " + mCityName);

			bgColor = (RelativeLayout) findViewById(R.id.colorbox1);
			fontColor = (RelativeLayout) findViewById(R.id.colorbox2);
			// parseColor needs the "#" that the saved hex string lacks, e.g. "ff000000" becomes
			// "#ff000000".
			mBgColor = Color.parseColor("#" + singleCityPrefAnalog.getString("bg_color", "FF000000"));
			mFontColor = Color.parseColor("#" + singleCityPrefAnalog.getString("font_color", "FFFFFFFF"));
			bgColor.setBackgroundColor(mBgColor);
			fontColor.setBackgroundColor(mFontColor);

			CheckBox dayNightView = (CheckBox) findViewById(R.id.daynightindicationbtn);
			dayNightViewEnabled = singleCityPrefAnalog.getBoolean("daynightview", true);
			dayNightView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(
						CompoundButton buttonView,
						boolean isChecked)
				{
					dayNightViewEnabled = isChecked;
				}
			});
			// setChecked runs the listener just attached, which writes the same value back into
			// dayNightViewEnabled.
			if (dayNightViewEnabled)
				dayNightView.setChecked(true);
			else
				dayNightView.setChecked(false);

			RelativeLayout locRelativeLayout = (RelativeLayout) findViewById(R.id.selectedCityRow);
			locRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SelectCityDialog dialog = new SelectCityDialog((Activity) v.getContext());
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					// Keeps the keyboard up for the search box and resizes the dialog so the list
					// stays visible above it.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialog.show();
				}
			});

			final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
			RelativeLayout saveBtn = (RelativeLayout) findViewById(R.id.save_layout);
			RelativeLayout cancelBtn = (RelativeLayout) findViewById(R.id.cancel_layout);
			layoutForSaveButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			saveBtn.setLayoutParams(layoutForSaveButton);
			layoutForCancelButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutForCancelButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			cancelBtn.setLayoutParams(layoutForCancelButton);
			
			opacityValue = singleCityPrefAnalog.getInt("opacityValue", 15);
			// The progress is set before the listener is attached, so progressChanged starts at the
			// saved value until the user moves the bar.
			seekBar.setProgress(opacityValue);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				int progressChanged = opacityValue;

				public void onProgressChanged(
						SeekBar seekBar,
						int progress,
						boolean fromUser)
				{
					progressChanged = progress;
				}

				public void onStartTrackingTouch(SeekBar seekBar)
				{

				}

				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// The value is taken only when a drag ends, so Save uses the last released
					// position.
					opacityValue = progressChanged;
					Log.i("currentOpacityValue", Integer.toString(progressChanged));
				}
			});

			saveBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.e("Opacity value and day night value--->", opacityValue + "-----");
					singleCityPrefAnalogEditor.putBoolean("daynightview", dayNightViewEnabled);
					singleCityPrefAnalogEditor.putInt("opacityValue", opacityValue);
					singleCityPrefAnalogEditor.putString("city_ana_" + appWidgetId, mCityName);
					singleCityPrefAnalogEditor.putString("zone_new_ana_" + appWidgetId, mZoneId);
					// Integer.toHexString writes the ARGB bits, e.g. opaque white gives
					// "ffffffff", which onCreate reads back by adding "#".
					singleCityPrefAnalogEditor.putString("bg_color", Integer.toHexString(mBgColor));
					singleCityPrefAnalogEditor.putString("font_color", Integer.toHexString(mFontColor));
					// commit writes synchronously, so the values are stored before the provider
					// reloads them and the service is started below.
					singleCityPrefAnalogEditor.commit();
					SingleCityAnalogWidgetProvider.GetWidgetSettingsValue(getApplicationContext());
					Intent serviceIntent = new Intent(getApplicationContext(), ServiceToUpdateSingleCityAnalogWidget.class);
					getApplicationContext().startService(serviceIntent);
					finish();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		catch (Exception e)
		{
			// A failure anywhere in setup is only printed, leaving the screen with whatever was
			// set up before it.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);
		// Keeps unsaved edits across re-creation, using the same hex form for the colours as the
		// preferences.
		instanceState.putString("selected_city", mCityName);
		instanceState.putString("bg_color", Integer.toHexString(mBgColor));
		instanceState.putString("font_color", Integer.toHexString(mFontColor));
		instanceState.putBoolean("daynight_view", dayNightViewEnabled);
		instanceState.putInt("opacity_value", opacityValue);
		instanceState.putString("zone_id", mZoneId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so these in-progress values replace the ones
		// just read from preferences.
		mCityName = savedInstanceState.getString("selected_city");
		mBgColor = Color.parseColor("#" + savedInstanceState.getString("bg_color"));
		mFontColor = Color.parseColor("#" + savedInstanceState.getString("font_color"));
		dayNightViewEnabled = savedInstanceState.getBoolean("daynight_view", dayNightViewEnabled);
		mZoneId = savedInstanceState.getString("zone_id");
		opacityValue = savedInstanceState.getInt("opacity_value");
		// The city label and swatches are redrawn here because onCreate drew them from the stored
		// preferences.
		cityName.setText(getApplicationContext().getString(R.string.selected_city) + ": " + mCityName);
		bgColor.setBackgroundColor(mBgColor);
		fontColor.setBackgroundColor(mFontColor);
	}

	/**
	 * The id of the clicked view decides which swatch the picked colour goes to; an id that
	 * matches neither swatch changes nothing.
	 */
	public void showColorPickerDialog(final View v)
	{
		ColorPickerDialog ob = new ColorPickerDialog(SingleCityAnalogWidgetSettingsProvider.this, 0xFFFFFF, new ColorPickerDialog.OnColorSelectedListener()
		{
			@Override
			public void onColorSelected(int color)
			{
				setColorBoxColor(v.getId(), color);
			}
		});

		ob.setOwnerActivity(SingleCityAnalogWidgetSettingsProvider.this);
		ob.show();
	}

	int getColorBoxColor(int id)
	{
		// Returns the working colour of the matching swatch; any other id gets a fixed fallback
		// value.
		if (id == bgColor.getId()) return mBgColor;
		else if (id == fontColor.getId()) return mFontColor;
		else return 0x0FF00000;
	}

	/**
	 * Updates both the field that Save persists and the swatch the user sees, so the two stay in
	 * step.
	 */
	void setColorBoxColor(int id, int color)
	{
		if (id == bgColor.getId())
		{
			mBgColor = color;
			bgColor.setBackgroundColor(color);
		}
		else if (id == fontColor.getId())
		{
			mFontColor = color;
			fontColor.setBackgroundColor(color);
		}
	}

	public void loadCityList()
	{

		// Clears first, so reloading (the filter does this on empty text) does not duplicate
		// entries.
		cityRecords.clear();
		completeCityRecords.clear();

		Context context = getApplicationContext();
		InputStream inputStream = context.getResources().openRawResource(R.raw.cities_finaloriginal_new_forsinglewidgets);
		if (inputStream != null)
		{
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line;
			int count = 0;
			try
			{
				while ((line = buffreader.readLine()) != null)
				{
					// Each line needs at least three comma-separated fields: field 0 is the city,
					// field 1 the zone and field 2 the country.
					String[] filelds = line.split(",");
					count += 1;
					// E.g. a line "Paris,Europe/Paris,France" is listed as "Paris,France".
					cityRecords.add(filelds[0] + "," + filelds[2]);
					completeCityRecords.add(line);
				}
				buffreader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inner class so that item clicks can write the outer activity's city, zone and label
	 * directly.
	 */
	public class SelectCityDialog extends Dialog
	{

		public Activity				activity;

		public SelectCityDialog(Activity act)
		{
			super(act);
			activity = act;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.select_city_for_analog_clock);
			ListView cityList = (ListView) findViewById(R.id.cityListView);
			
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View v,
						int position,
						long id)
				{
					// Reads the row's two text views instead of the adapter item, so the match
					// goes by what is shown.
					String selCityName = ((TextView) v.findViewById(R.id.cityname)).getText().toString();
					String selCountryName = ((TextView) v.findViewById(R.id.countryname)).getText().toString();
					// Joining with a newline and splitting again gives [city, country], e.g.
					// ["Paris", "France"].
					String[] selFilelds = (selCityName + "\n" + selCountryName).split("\n");
					for (String s : completeCityRecords)
					{
						String[] tempFilelds = s.split(",");
						// City and country are compared ignoring case, and the country also
						// ignoring surrounding spaces; the first matching record wins. If none
						// matches, the old city and zone are kept but the dialog still closes.
						if (tempFilelds[0].equalsIgnoreCase(selFilelds[0]) && tempFilelds[2].trim().equalsIgnoreCase(selFilelds[1].trim()))
						{
							mCityName = selFilelds[0];
							// Field 1 of the full record is the zone, e.g. "Europe/Paris" for the
							// line above.
							mZoneId = tempFilelds[1];
							cityName.setText(getApplicationContext().getString(R.string.selected_city) + ": " + mCityName);
							break;
						}
					}
					dismiss();
				}

			});

			final CityListAdapter<String> adapter = new CityListAdapter<String>(activity, R.layout.select_city_row, R.id.cityname, R.id.countryname, cityRecords);
			cityList.setAdapter(adapter);

			EditText searchText = (EditText) findViewById(R.id.searchcity);
			searchText.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(
						CharSequence s,
						int start,
						int before,
						int count)
				{

					// Each keystroke starts a new filter pass; empty text reloads the full list.
					adapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(
						CharSequence s,
						int start,
						int count,
						int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

		}
	}

	/**
	 * Keeps its own complete and filtered lists and overrides getCount and getItem, so the
	 * filtered list, not the list handed to ArrayAdapter, drives the ListView.
	 */
	public class CityListAdapter<T> extends ArrayAdapter<T> implements Filterable
	{

		private Filter	cityFilter;

		private List<T>	completeCityList;
		private List<T>	filteredcityList;
		Context			context;
		int resourceId;
		int textResourceId1;
		int textResourceId2;

		public CityListAdapter(	Context context,
									int resource,
									int textViewResourceId1,
									int textViewResourceId2,
									List<T> objects)
		{
			super(context, resource, objects);
			this.resourceId = resource;
			this.textResourceId1 = textViewResourceId1;
			this.textResourceId2 = textViewResourceId2;
			this.context = context;
			// Both lists start as the same object, cityRecords, until a filter pass with text sets
			// a new filtered list.
			completeCityList = objects;
			filteredcityList = objects;

		}

		@Override
		public int getCount()
		{
			return filteredcityList.size();
		}

		@Override
		public T getItem(int position)
		{
			return filteredcityList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids come from the string's hash, so duplicate rows share an id.
			return (long) filteredcityList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ViewHolder holder;
			String name_set1, name_set2;
			try
			{
				T c = filteredcityList.get(position);
				// Items are "city,country" strings; the first two comma fields fill the two text
				// views.
				String[] fiels = c.toString().split(",");
				name_set1 = fiels[0];
				name_set2 = fiels[1];

				LayoutInflater lyt_Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				if (view == null)
				{
					// A new row is inflated only when there is no recycled view, and its text
					// views are cached in the holder.
					view = lyt_Inflater.inflate(resourceId, null);
					holder = new ViewHolder();

					holder.cityName = (TextView) view.findViewById(textResourceId1);
					holder.countryName = (TextView) view.findViewById(textResourceId2);
					view.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				holder.cityName.setText(name_set1);
				holder.countryName.setText(name_set2);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return view;
		}

		/**
		 * Points the display back at the complete list without notifying the ListView.
		 */
		public void resetData()
		{
			filteredcityList = completeCityList;
		}

		@Override
		public Filter getFilter()
		{
			// Created lazily and reused, so every search shares one filter.
			if (cityFilter == null) cityFilter = new CityListFilter();
			return cityFilter;
		}

		/**
		 * Caches the two text views of a row so that rebinding skips findViewById.
		 */
		private class ViewHolder
		{
			TextView cityName;
			TextView countryName;
		}

		private class CityListFilter extends Filter
		{

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();

				if (constraint.equals(null) || constraint.length() == 0)
				{
					// Re-reads the raw file into cityRecords and searches that list from now on.
					loadCityList();
					// The same list object that loadCityList just refilled, so later searches read
					// fresh data.
					completeCityList = (List<T>) cityRecords;
					results.values = completeCityList;
					results.count = completeCityList.size();
				}
				else
				{
					List<T> nCityList = new ArrayList<T>();
					StringTokenizer st;
					for (T p : completeCityList)
					{
						st = new StringTokenizer(p.toString(), ",");
						// Matches on the start of the trimmed city field, ignoring case, e.g. "pa"
						// matches "Paris,France" but not "Nepal,..." rows whose city starts
						// otherwise.
						String tmp = st.nextToken().trim();
						if (tmp.toLowerCase(Locale.ENGLISH).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH)))
						{

							nCityList.add(p);
						}
					}

					// A second pass adds records whose country starts with the text, after all
					// city matches. A record already listed by its city is not listed again.
					for (T p : completeCityList)
					{
						st = new StringTokenizer(p.toString(), ",");
						String tmp = st.nextToken();
						// Skips the city token and tests the trimmed country field.
						tmp = st.nextToken().trim();
						if (tmp.toLowerCase(Locale.ENGLISH).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH)) && !nCityList.contains(p))
						{

							nCityList.add(p);
						}
					}

					results.values = nCityList;
					results.count = nCityList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				if (results.count == 0)
				{
					// The empty result list is shown in place of the filtered list, so the complete
					// list, which the filtered list may still be, keeps its cities for later searches.
					filteredcityList = (List<T>) results.values;
					// Invalidates rather than just signalling a change when nothing matched; in
					// both branches the list shown is the filtered result.
					notifyDataSetInvalidated();
				}
				else
				{
					filteredcityList = (List<T>) results.values;
					notifyDataSetChanged();
				}
			}

		}
	}

}
