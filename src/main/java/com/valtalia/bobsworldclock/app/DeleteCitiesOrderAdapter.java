/*
 * Binds a list of cities for deletion: row i shows cityToDelete[i] and countryToDelete[i] in upper
 * case, with a checkbox whose state lives in cityChecked[i]. The three arrays share indexes, so
 * cityChecked tells which names were ticked.
 */
package com.valtalia.bobsworldclock.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclockWidget.R;

public class DeleteCitiesOrderAdapter extends ArrayAdapter<String>{

	private Context context;
	public String[] cityToDelete;
	public String[] countryToDelete;
	/**
	 * Sized from cityToDelete; if countryToDelete is shorter, binding that row throws inside the
	 * try and leaves its country and checkbox unbound.
	 */
	boolean []cityChecked;
	
	public DeleteCitiesOrderAdapter(Context context, String[] cityToDelete,String[] countryToDelete) {
		super(context, R.layout.delete_cities_list_row, cityToDelete);
		this.cityToDelete = cityToDelete;
		this.countryToDelete = countryToDelete;
		cityChecked = new boolean [cityToDelete.length];
		this.context = context;
	}

	@Override
	public View getView(final int rowIndex, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated fresh for every row, without reusing convertView.
		RelativeLayout rowView = (RelativeLayout) inflater.inflate(
				R.layout.delete_cities_list_row, null, true);
		try {
			TextView txtCityName = (TextView) rowView
					.findViewById(R.id.cityName);
			txtCityName.setText(cityToDelete[rowIndex].toUpperCase());
			TextView txtCountryName = (TextView) rowView
					.findViewById(R.id.countryName);
			txtCountryName.setText(countryToDelete[rowIndex].toUpperCase());
			final CheckBox chkBoxCityRecord = (CheckBox) rowView
					.findViewById(R.id.check_Box_City);
			// A freshly inflated row's box shows the kept flag, so a row scrolled away and back
			// keeps its tick.
			chkBoxCityRecord.setChecked(cityChecked[rowIndex]);
			
			// A click listener records only user taps.
			chkBoxCityRecord.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (chkBoxCityRecord.isChecked())cityChecked[rowIndex]=true;
					else cityChecked[rowIndex]=false;					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

	
}
