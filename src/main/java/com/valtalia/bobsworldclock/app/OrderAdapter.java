/*
 * Builds the rows of the favourite cities list, each showing name, country, time zone, current
 * time, hour offset, day, date, an optional analog clock, and a checkbox that controls whether the
 * city appears on the home screen widgets. Each getView call inflates a new row, reads the analog
 * clock setting from the default preferences and the 12 or 24 hour format from the "app settings"
 * preferences, and fills the labels from MethodFactory helpers keyed by the city's time zone id.
 * The checkbox is read from and written to the DatabaseHandler record with id position+1, where
 * showOnWidget 0 means checked and 1 means unchecked. After every change the three widget update
 * services are started so each widget redraws. Any exception while building a row is caught and
 * printed.
 */
package com.valtalia.bobsworldclock.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclock.common.MethodFactory;
import com.valtalia.bobsworldclock.fivecitieswidget.ServiceToUpdateFiveCitiesWidget;
import com.valtalia.bobsworldclock.localplusworldclockwidget.ServiceToUpdateLocalPlusWorldClockWidget;
import com.valtalia.bobsworldclock.threecitieswidget.ServiceToUpdateThreeCitiesWidget;
import com.valtalia.bobsworldclockWidget.R;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class OrderAdapter extends ArrayAdapter<ACityRecord> implements OnCreateContextMenuListener {

	/**
	 * Same list handed to the superclass, so the adapter's count and the rows built here come from
	 * one source.
	 */
	private ArrayList<ACityRecord> items;
	
	Context context;
	int screenWidthInDp;
	SharedPreferences preferencesMemory;
	SharedPreferences.Editor sharedPrefEditor;

	int currentTimeFormatSet; // stores the selected time format from preferences, 12 Hour or 24 Hour

	public OrderAdapter(Context context, int textViewResourceId, ArrayList<ACityRecord> items, int screenWidth) {
		super(context, textViewResourceId,items);
		this.items = items;
		this.screenWidthInDp = screenWidth;
		this.context = context;
		// Default preferences are fetched once here and read again in every getView call for the
		// analog clock setting.
		preferencesMemory = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPrefEditor = preferencesMemory.edit();
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is always inflated; convertView is not reused
		View row = null;
		ACityRecord city = items.get(position);
		try {
			if (row == null) {
				LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The setting chooses between two row layouts, and the analog clock image is only
				// looked up when it is enabled.
				boolean analogClocksEnabled = preferencesMemory.getBoolean("analogclocksenabled", false);
				if(analogClocksEnabled)row = (RelativeLayout) inflator.inflate(R.layout.row, parent, false);
				else row = (RelativeLayout) inflator.inflate(R.layout.favorite_list_row_without_analog_clock, parent, false);
				SharedPreferences ApppreferencesMemory = context.getSharedPreferences("app settings", Context.MODE_PRIVATE);

				// shared preference for stored time format (12 hours or 24 hours)
				currentTimeFormatSet = ApppreferencesMemory.getInt("timeformatset", 12);

				// Getting current date and time in the desired time zone
				DateTime currentTimeObject = MethodFactory.getDateTimeObject(city.getTimeZoneId());
				DateTime now = MethodFactory.getDateInTimeZone(currentTimeObject,"");

				// Extracting time (hours, minutes) from the current time for choosing a clock image(for the analog clock)
				// on the basis of the time
				int hour = currentTimeObject.getHourOfDay();
				int min= currentTimeObject.getMinuteOfHour();

				// Display the clock image on the basis of time
				if(analogClocksEnabled){
					ImageView analogClock = (ImageView) row.findViewById(R.id.analogclock);
					// The two conditions split the day exactly: the white face covers 06:30
					// through 18:29 and the black face every other minute, so 18:45 gives hour 18,
					// min 45 and the black face.
					if ((hour >= 7 && hour < 18) || hour == 6 && min >= 30 || hour == 18 && min < 30) {
						analogClock.setBackgroundResource(R.drawable.white_clock);
					} else if (hour >= 19 || hour < 6 || hour == 6 && min < 30 || hour == 18 && min >= 30) {
						analogClock.setBackgroundResource(R.drawable.blackclock);
					}
					String fileName = city.getCityName();
					Log.d(fileName, "fillllleeeeee");
					// replace swaps every slash for an underscore, so a name like "A/B" looks up
					// the image "A_B".
					if(city.getCityName().contains("/")){
						fileName = city.getCityName().replace('/', '_');
						Log.d(fileName, "filllllee11111");
					} 
					analogClock.setImageURI(MethodFactory.getAnalogClockImageURIinApp(context, fileName, now));
				}
				TextView cityNameLabel = (TextView)row.findViewById(R.id.cityname);
				cityNameLabel.requestFocus();
				cityNameLabel.setSelected(true);
				String cityName = city.getCityName();
				cityNameLabel.setText(cityName.toUpperCase());

				TextView countryNameLabel = (TextView)row.findViewById(R.id.countryname);
				String nameOfCountry = city.getCountryName().trim();
				countryNameLabel.setText(nameOfCountry.toUpperCase());

				TextView timeZoneNameLabel = (TextView)row.findViewById(R.id.timezone);
				timeZoneNameLabel.setText(city.getTimeZoneDisplayName());

				// Display current time in digital format
				TextView timeLabel = (TextView)row.findViewById(R.id.time);
				timeLabel.setText(MethodFactory.returnTimeText(city.getTimeZoneId(),currentTimeFormatSet));

				// Display lag/lead time
				TextView lagTimeLabel = (TextView)row.findViewById(R.id.lagtime);
				TextView lagTimeTextLabel = (TextView)row.findViewById(R.id.lagtext);
				String lagtext = MethodFactory.returnLagTime(city.getTimeZoneId());
				// The offset text is parsed as a float and its sign picks the label: "-5.5" shows
				// "5.5" with the behind text, while exactly 0 sets neither label and leaves the
				// layout's own text. Unparsable text throws and ends the row early through the
				// outer catch.
				Float lagtime = Float.parseFloat(lagtext);
				if(lagtime < 0){
					lagTimeLabel.setText(Float.toString(-lagtime));
					lagTimeTextLabel.setText(context.getString(R.string.hrs_behind));
				}	
				else if(lagtime > 0){
					lagTimeLabel.setText(Float.toString(lagtime));
					lagTimeTextLabel.setText(context.getString(R.string.hrs_ahead_of));
				}

				// Display am or pm label
				TextView amOrPmLabel = (TextView)row.findViewById(R.id.ampm);
				// Only 12 and 24 are handled; any other stored value leaves the AM/PM label as the
				// layout defines it.
				if (currentTimeFormatSet == 12) {
					amOrPmLabel.setVisibility(View.VISIBLE);
					amOrPmLabel.setText(MethodFactory.returnAMorPM(city.getTimeZoneId())); // am or pm
				}
				else if(currentTimeFormatSet == 24){
					amOrPmLabel.setVisibility(View.GONE);
				}   

				// Display day name for this time zone
				TextView dayLabel = (TextView)row.findViewById(R.id.day);
				dayLabel.setText(MethodFactory.returnDayText(city.getTimeZoneId()).toUpperCase()); // To get day of the week

				// Display date of this time zone
				TextView dateLabel = (TextView)row.findViewById(R.id.date);
				TextView monthLabel = (TextView)row.findViewById(R.id.month);
				String dateFetched = MethodFactory.returnDateText(city.getTimeZoneId());
				// The date text is split by position: the first two characters are the day and
				// everything from index 3 is the month, so "05 Mar" gives "05" and "MAR". A string
				// shorter than three characters throws here.
				dateLabel.setText(dateFetched.subSequence(0, 2)); // To get date
				monthLabel.setText(dateFetched.toUpperCase().subSequence(3, dateFetched.length()));

				// Handling checkboxes in the row
				CheckBox checkBox = (CheckBox)row.findViewById(R.id.checkbox);
				DatabaseHandler dbHandler = new DatabaseHandler(context);
				// Database ids are assumed to start at 1 and follow list order, so row 0 reads
				// record 1.
				int cityToBeShownInWidget = dbHandler.getRecord(position+1).getShowOnWidget();
				if(cityToBeShownInWidget == 0) checkBox.setChecked(true);
				else if(cityToBeShownInWidget == 1) checkBox.setChecked(false);

				final int rowPosition = position;				
				// The listener is attached only after setChecked above, so setting the initial
				// state does not trigger a database write or widget refresh.
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking stores 0 for the record, then starts the three widget services
						// so every widget picks up the new selection.
						if(isChecked){
							DatabaseHandler dbHandler = new DatabaseHandler(context);
							FavoriteCityRecord cityToBeAdded = dbHandler.getRecord(rowPosition + 1);
							cityToBeAdded.setShowOnWidget(0);
							dbHandler.updateRecord(cityToBeAdded);
							dbHandler.close();
							if(context != null) {
								context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
								context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
								context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
								}

						}

						// Unchecking stores 1 and starts the same three widget services.
						if(!isChecked){
							DatabaseHandler dbHandler = new DatabaseHandler(context);
							FavoriteCityRecord cityToBeAdded = dbHandler.getRecord(rowPosition + 1);
							dbHandler.close();
							cityToBeAdded.setShowOnWidget(1);
							dbHandler.updateRecord(cityToBeAdded);
							if(context != null) {
								context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
								context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
								context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
							}
						}
					}
				});
			}
		} catch(Exception exp){
			// After a caught exception the row is returned as filled so far, or null if inflation
			// itself failed.
			exp.printStackTrace();
		}
		// Registers the context menu listener only for a non-null city record; the row is returned
		// in either case.
		if(city != null) row.setOnCreateContextMenuListener(this); 
		return row;
	}
}
