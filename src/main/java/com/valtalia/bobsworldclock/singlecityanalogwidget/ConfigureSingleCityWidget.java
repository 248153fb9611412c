/*
 * Lets the user choose the city shown by one analog single-city widget. onCreate reads a
 * comma-separated raw resource into a table and builds a "city,country" label for each row. It
 * shows the labels in a list that a search box filters, first by city-name prefix and then by
 * country prefix. Tapping a row saves that city and its zone under the widget's id and returns
 * RESULT_OK. It then redraws the widget through SingleCityAnalogWidgetProvider and schedules a
 * one-minute repeating alarm that starts ServiceToUpdateSingleCityAnalogWidget.
 */
package com.valtalia.bobsworldclock.singlecityanalogwidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.valtalia.bobsworldclockWidget.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;

public class ConfigureSingleCityWidget extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Every array and loop here has this size, so the raw resource is expected to have this many
	 * lines. More lines would overrun list in getCityList.
	 */
	static final int NUMBEROFCITIES = 1853;
	Uri uri = null;
	String selectedOption;
	EditText searchText;
	/**
	 * Each row holds the fields of one resource line: column 0 is the city, 1 the zone, 2 the
	 * country, and there is room for ten fields.
	 */
	public static String[][] citylist = new String[NUMBEROFCITIES][10];
	String[] cities = new String[NUMBEROFCITIES];
	ArrayList<String> searchResult = new ArrayList<String>();	
	String[] zones = new String[NUMBEROFCITIES];
	String[] countries = new String[NUMBEROFCITIES];
	String country = "";
	String line = null;
	String[] countryNameWithoutZone = new String[NUMBEROFCITIES];
	/**
	 * These defaults last until getCityData finds a matching city; without a match, zone keeps
	 * whatever value it already had.
	 */
	String cityName = "NOCITY";
	String zone = "NOZONE";
	String countryName = "NOCOUNTRY";
	String stdName = "NOStd";
	/**
	 * Static, so every instance of this activity shares the same timer.
	 */
	static Timer timer = null;
	RemoteViews remoteViews;
	AppWidgetManager appWidgetManager;
	String[] cityCommaCountry = new String[NUMBEROFCITIES];
	Date resultDate = new Date();
	Context context;
	String[][] list = new String[NUMBEROFCITIES][10];
	String[] field = new String[20];
	int row = 0;
	int column = 0;
	int appWidgetID = 0;
	int flag = 0;
	private ListView cityListView;	

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		
		try
		{
		// Set first so that backing out, or failing anywhere below, leaves the host with a
		// cancelled configuration and the widget is not added.
		setResult(RESULT_CANCELED);
		
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(icicle);				
					
		try {
					
			// On an IOException only the trace is printed, and citylist keeps its earlier
			// contents.
			citylist = getCityList();
		
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}		

		for (int i = 0; i < NUMBEROFCITIES; i++) {
			cities[i] = citylist[i][0];
			zones[i] = citylist[i][1];
			countries[i] = citylist[i][2];
			// Example: city "Paris" with country "France" gives the label "Paris,France"; the rows
			// "My Time" and "UTC Time" are shown without a country.
			cityCommaCountry[i] = cities[i] + "," + countries[i];
			if (cities[i].equalsIgnoreCase("My Time") || cities[i].equalsIgnoreCase("UTC Time")) {
				cityCommaCountry[i] = cities[i];
			}
		}

		setContentView(R.layout.configure);
		context = this;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.getInt("flag") == 1) {
				flag = extras.getInt("flag");
				timer.cancel();
				timer = null;
				extras.putInt("flag", 0);
			}
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing; every preference key
			// and the result intent use this id.
			appWidgetID = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

		} else {
			// finish only marks the activity to close, so the rest of onCreate still runs with
			// appWidgetID left at 0.
			finish();
		}
		appWidgetManager = AppWidgetManager.getInstance(context);

		cityListView = (ListView) findViewById(R.id.CityList);

		cityListView.setAdapter(new CityListAdapter(this,
				R.layout.configure_city_list_row, R.id.cityRowName,
				cityCommaCountry));
		
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
					// The city comes from the tapped row's text, not from position, because after
					// filtering the positions no longer line up with the cities array.
					String temp = ((TextView) view.findViewById(R.id.cityRowName))
						.getText().toString();
					// Example: "Paris,France" gives "Paris", while "UTC Time" has no comma and is
					// used whole.
					if (temp.indexOf(",") == -1) {
						cityName = temp;
					} else {
						cityName = temp.substring(0, temp.indexOf(','));
					}

					// Sets zone and countryName from the first row whose city equals this name
					// exactly; case matters.
					getCityData(cityName);

					SharedPreferences singleCityPrefAnalog = getApplicationContext().getSharedPreferences("singleCityPrefAnalog", MODE_PRIVATE);
					
					
					SharedPreferences.Editor singleCityPrefAnalogEditor = singleCityPrefAnalog.edit();

					// Keys end in the widget id, so each widget keeps its own city and zone;
					// widget 42 uses "city_ana_42" and "zone_new_ana_42".
					singleCityPrefAnalogEditor.putString("city_ana_" + appWidgetID,
							cityName);
					singleCityPrefAnalogEditor.putString("zone_new_ana_" + appWidgetID,
							zone);
					// commit writes synchronously, so the values are stored before the widget is
					// redrawn below.
					singleCityPrefAnalogEditor.commit();

					Intent result = new Intent();					
					// The host expects the widget id in the result of a configuration activity.
					result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetID);
					setResult(RESULT_OK, result);

					SingleCityAnalogWidgetProvider.updateAppWidget(getApplicationContext(), appWidgetManager, appWidgetID);
					
					// Rounds down to the top of the current hour, for example 14:37:22 becomes
					// 14:00:00.000. Because that time has already passed, AlarmManager fires at
					// once and then every 60000 ms.
					Calendar updateTime = Calendar.getInstance();
					updateTime.set(Calendar.MINUTE, 0);
					updateTime.set(Calendar.SECOND, 0);
					updateTime.set(Calendar.MILLISECOND, 0);

					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					
					Intent service = new Intent(context.getApplicationContext(),ServiceToUpdateSingleCityAnalogWidget.class);
					// With request code 0 and FLAG_CANCEL_CURRENT, every configuration replaces
					// the same pending intent, so setRepeating replaces the earlier alarm and one
					// alarm serves all widgets.
					PendingIntent pending = PendingIntent.getService(context, 0, service, PendingIntent.FLAG_CANCEL_CURRENT);
					// RTC alarms do not wake a sleeping device; they fire once it is awake.
					alarmManager.setRepeating(AlarmManager.RTC, updateTime.getTime().getTime(), 60000, pending);

					finish();
				
			}
		});
		
		
		searchText=(EditText) findViewById(R.id.search);
		searchText.addTextChangedListener(new TextWatcher() {
		    // Each edit refilters the adapter; Filter works off the UI thread and publishes its
		    // results back on it.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	cityListView = (ListView) findViewById(R.id.CityList);
				((Filterable) cityListView.getAdapter()).getFilter().filter(s);
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    public void afterTextChanged(Editable s) {
		    }
		});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		selectedOption = parent.getItemAtPosition(pos).toString();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}	

	/*Get the citylist from the raw folder*/
	private String[][] getCityList() throws IOException {

		Context uicontext = getApplicationContext();
	    // Each line is split on commas and field i is stored in column i of the next row; row and
	    // column are fields, so parsing goes on from their current values.
	    int resourceIdentifier = R.raw.cities_finaloriginal_new_forsinglewidgets; //city and time  

		InputStream inputStream = uicontext.getResources().openRawResource(resourceIdentifier);
		if (inputStream != null) {
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			while ((line = buffreader.readLine()) != null) {

				// split drops trailing empty fields, so a line ending in commas fills fewer
				// columns.
				field = line.split(",");
				for (String retrievedString : field) {
					list[row][column] = retrievedString;
					column++;
					if (retrievedString != null) {
						country = retrievedString;
					}
				}
				row++;
				column = 0;
			}
			buffreader.close();
			for (int i = 0; i < list.length; i++) {
				for (int j = 0; j < 3; j++) {
					if (j == 1)
					{
						list[i][j] = list[i][j];
					}
				}
			}
			
		}
		return list;
	}

	public PendingIntent makeControlPendingIntent(Context context, int widget) {
		return null;
	}

	public PendingIntent createClockTickIntent(Context context) {
		return null;
	}

	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int mAppWidgetId) {

	}

	/**
	 * The text is placed straight into a case-insensitive regex, so characters such as '.' or '('
	 * act as regex syntax. City matches come first, then country matches; both loops start at
	 * index 1, so row 0 is never checked. Results are appended to the shared searchResult list,
	 * which nothing here clears.
	 */
	protected ArrayList<String> searchCityList(CharSequence cs) {

		String searchString = cs.toString();
		
		for (int i = 1; i < NUMBEROFCITIES; i++) {
			if (cities[i].matches("(?i)" + searchString + ".*")) {
				searchResult.add(cityCommaCountry[i]);			
			}
		}
		for (int i = 1; i < NUMBEROFCITIES; i++) {
			if (countryNameWithoutZone[i].matches("(?i)" + searchString + ".*")) {
				searchResult.add(cityCommaCountry[i]);			
			}
		}
		return searchResult;
	}

	/**
	 * A linear scan that stops at the first exact match; without a match, zone and countryName are
	 * left unchanged.
	 */
	private void getCityData(String cityName) {
		for (int i = 0; i < NUMBEROFCITIES; i++) {
			if (cities[i].equals(cityName)) {
				zone = zones[i];
				countryName = countries[i];
				break;
			}
		}
	}

	/**
	 * Adapter class to manage the display of city names Add possibility to
	 * search the list of city names with a filter as user types
	 */
	public class CityListAdapter<T> extends ArrayAdapter<T> implements
			Filterable {

		/**
		 * The integer id of the layout to be inflated and used as the List view
		 * row
		 */
		int resourceId;

		/**
		 * The integer id of the text view whose text is to be shown in
		 * row
		 */
		int textResourceId;

		/**
		 * List of cities currently shown
		 */
		private T[] AllCityList;

		/**
		 * Used as constant object when all cities list need to be retained
		 */
		private T[] cityList;

		/**
		 * Custom filter to provide search functionality on the list of cities
		 */
		private Filter cityFilter;

		/**
		 * Shows the rows currently passing the filter; AllCityList is what getCount, getItem and
		 * getView read, rather than ArrayAdapter's own storage.
		 */
		Context context;

		public int getCount() {
			return AllCityList.length;
		}

		public T getItem(int position) {
			return AllCityList[position];
		}

		/**
		 * The id comes from the label's hashCode, so two identical labels get the same id.
		 */
		public long getItemId(int position) {
			T item = AllCityList[position];
			return item.hashCode();
		}

		/**
		 * Reuses convertView and its ViewHolder tag so each row is inflated once; the text colour
		 * is set to black on every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View cityListRowView = convertView;
			try {

			T item = AllCityList[position];
			String name_set = item.toString();
			LayoutInflater lyt_Inflater = (LayoutInflater) ConfigureSingleCityWidget.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;

			if (cityListRowView == null) {
				cityListRowView = lyt_Inflater.inflate(resourceId, null);
				holder = new ViewHolder();
				holder.cityName = (TextView) cityListRowView
						.findViewById(textResourceId);
				cityListRowView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.cityName.setText(name_set);
			holder.cityName.setTextColor(Color.parseColor("#000000"));
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return cityListRowView;

		}

		

		private class ViewHolder {
			TextView cityName;			
		}

		
		/**
		 * Both arrays start as the same reference; cityList always stays the full list, and
		 * filtering replaces only AllCityList.
		 */
		public CityListAdapter(Context context, int resourceId,
				int textResourceId, T[] objects) {
			super(context, resourceId, textResourceId, objects);
			this.resourceId = resourceId;
			this.textResourceId = textResourceId;
			this.context = context;
			AllCityList = objects;
			cityList = objects;
		}
        
		/**
		 * Restores the full list without notifying the list view.
		 */
		public void resetData() {
			AllCityList = cityList;
		}

		/**
		 * Custom filter for city names
		 */
		public Filter getFilter() {

			// One filter is created lazily and reused for every search.
			if (cityFilter == null) {
				cityFilter = new CityListFilter();
			}

			return cityFilter;

		}

		/**
		 * City data filter
		 * 
		 * See android.widget.Filter API for more information on custom filter.
		 */
		private class CityListFilter extends Filter {

			/**
			 * Controls the filtering logic
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Makes two passes over the full list: first city-name prefix, then country
				// prefix, both compared in lower case. A label matching both is added twice.
				// Example: "par" matches "Paris,France" by city, and "fr" matches it by country. A
				// null or empty constraint gives back the full list.
				FilterResults results = new FilterResults();

				if (constraint != null && constraint.length() != 0) {

					ArrayList<T> nCityList = new ArrayList<T>();
					for (T cityAndCountryText : cityList) {
						String temp;
						if (cityAndCountryText.toString().contains(",")) {
							StringTokenizer st = new StringTokenizer(
									cityAndCountryText.toString(), ",");
							temp = st.nextToken().trim();
						} else {
							temp = cityAndCountryText.toString();
						}

						if (temp.toLowerCase(Locale.ENGLISH).startsWith(
								constraint.toString().toLowerCase(
										Locale.ENGLISH))) {
							nCityList.add(cityAndCountryText);
						}
					}
					for (T cityAndCountryText : cityList) {
						String nameOfCountry;
						if (cityAndCountryText.toString().contains(",")) {

							StringTokenizer st = new StringTokenizer(
									cityAndCountryText.toString(), ",");

							// Skips the city token so the next token is the country.
							st.nextToken();
							nameOfCountry = st.nextToken().trim();
						} else {
							nameOfCountry = "";
						}
						if (nameOfCountry.toLowerCase(Locale.ENGLISH)
								.startsWith(
										constraint.toString().toLowerCase(
												Locale.ENGLISH))) {
							nCityList.add(cityAndCountryText);
						}
					}

					// Copied into a String[] because publishResults casts the values to T[]; the
					// adapter is built from a String[], so the cast holds.
					String[] tempCities = new String[nCityList.size()];
					for (int i = 0; i < tempCities.length; i++)
						tempCities[i] = nCityList.get(i).toString();

					results.values = tempCities;
					results.count = tempCities.length;

				} else {
					results.values = cityList;
					results.count = cityList.length;
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// No match shows an empty array and invalidates the view; otherwise the filtered
				// array replaces the current one.
				if (results.count == 0) {
					AllCityList = (T[]) new String[0];
					notifyDataSetInvalidated();
				} else {
					AllCityList = (T[]) results.values;
					notifyDataSetChanged();
				}
			}

		}

	}

}
