package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclock.fivecitieswidget.ServiceToUpdateFiveCitiesWidget;
import com.valtalia.bobsworldclock.localplusworldclockwidget.ServiceToUpdateLocalPlusWorldClockWidget;
import com.valtalia.bobsworldclock.threecitieswidget.ServiceToUpdateThreeCitiesWidget;
import com.valtalia.bobsworldclockWidget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists favourite cities with a checkbox per row, deletes the checked ones, renumbers the
 * remaining records, refreshes the widgets and returns to LauncherActivity.
 */
public class DeleteFavoriteCitiesActivity extends Activity{
	
	int indexToBeDeleted;
	/**
	 * Set from the favourites count in setCityRecords. It sizes all three row arrays and bounds
	 * the delete loop in reCreateCityList.
	 */
	public static int length = 0;
	public String[] cityDataToDelete;
	public String[] countryDataToDelete;
	ListView deleteCitiesListview;
	TextView deleteCities;
    RelativeLayout deleteArea,cancelArea;
    RelativeLayout.LayoutParams layoutForDeleteButton,layoutForCancelButton;
	Context context;
	boolean selectAllFlag;
	/**
	 * One flag per row. Index i stands for the database record with id i+1.
	 */
	boolean[] checkBoxStatus;
	CheckBox chkSelectAll;
	
	DeleteCitiesOrderAdapter deleteCitiesOrderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_favorite_cities);
		try {
			//Lock the screen always in portrait mode 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			// The application context is used both for the adapter and for starting the widget
			// update services.
			context=getApplication();
			deleteCitiesListview=(ListView)findViewById(R.id.deleteCitiesList);
			
			Drawable listItemsDivider = getResources().getDrawable(R.drawable.alarmlistdivider);
			deleteCitiesListview.setDivider(listItemsDivider);
			
			chkSelectAll=(CheckBox)findViewById(R.id.chkSelectAll_Cities);
			
			//Set appearance of the delete & cancel buttons
			setBottomArea();
			
			//To set the records of cities which are to be deleted
			setCityRecords();
		
			deleteCitiesOrderAdapter=new DeleteCitiesOrderAdapter(context,cityDataToDelete,countryDataToDelete);
			deleteCitiesListview.setAdapter(deleteCitiesOrderAdapter);
			
			chkSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Every row's status takes the new state, whether its row is bound or not,
					// and notifyDataSetChanged shows it on the bound rows. Unchecking greys the
					// delete button because every row is then cleared.
					if(chkSelectAll.isChecked()){
						selectAllFlag=true;
					}
					else if(!chkSelectAll.isChecked()){
						selectAllFlag=false;
						deleteCities.setTextColor(Color.parseColor("#d3d3d3"));
						deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
					}
					Arrays.fill(checkBoxStatus, selectAllFlag);
					//Notify the adapter for the change has occurred
					deleteCitiesOrderAdapter.notifyDataSetChanged();
				}});
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * To set the bottom navigation buttons to delete and cancel the delete operation.
	 */
	public void setBottomArea() {
		
		deleteArea=(RelativeLayout)findViewById(R.id.deletearea_cities);
		cancelArea=(RelativeLayout)findViewById(R.id.cancelarea_cities);
		deleteCities=(TextView)findViewById(R.id.delete);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
         
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// This holds the full screen width. Each button area gets half of it
		// minus 1 px: on a 1080 px screen, each gets 539 px.
		int screenWidth = displaymetrics.widthPixels; 
		// Converts 48dp to pixels for the bar height, e.g. 96 px at density 2.0.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, displaymetrics);
		
		layoutForDeleteButton=new RelativeLayout.LayoutParams(screenWidth/2-1,px);
		layoutForCancelButton=new RelativeLayout.LayoutParams(screenWidth/2-1,px);
		layoutForCancelButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelArea.setLayoutParams(layoutForCancelButton);
		layoutForDeleteButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutForDeleteButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		deleteArea.setLayoutParams(layoutForDeleteButton);
	
		deleteCities.setTextColor(Color.parseColor("#d3d3d3"));
		
		cancelArea.setOnClickListener(new View.OnClickListener()
		   {
			@Override
			public void onClick(View v) {
				DeleteFavoriteCitiesActivity.this.finish();
			}});
		
	   deleteArea.setOnClickListener(new View.OnClickListener()
	      {
		   @Override
		  public void onClick(View v) {
						   
		   // Deletion only runs when at least one row is checked. For an empty list, allFalse
		   // returns true, so nothing happens.
		   if(!allFalse(checkBoxStatus)){
			   reCreateCityList();   
		    }
	   }});
	}
	
	/**
	 * To set the records of cities which are to be deleted
	 */
	private void setCityRecords() {
		
		try {
			DatabaseHandler db = new DatabaseHandler(context);
			length = db.getFavoritesCount();
			checkBoxStatus=new boolean[length];
			cityDataToDelete=new String[length];
			countryDataToDelete=new String[length];
			// Records are fetched by id i+1, which relies on ids running contiguously from 1 to
			// length. The renumbering in reCreateCityList keeps them that way.
			for(int i =0;i<length;i++){
				FavoriteCityRecord record =new FavoriteCityRecord();
				record = db.getRecord(i+1);
				cityDataToDelete[i]=record.getCityName();
				countryDataToDelete[i]=record.getCountryName();
				
			   }
			db.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To re-create the list after deletion
	 */
	void reCreateCityList() {
		
		try {
				// Every checked row is deleted before any renumbering, so each i+1 still names the
				// record that was shown at row i.
				for(int i =0;i<length;i++){
					
					if(checkBoxStatus[i])
						deleteCity(i);
				}
			
					DatabaseHandler dbHandler = new DatabaseHandler(this);

					int count = dbHandler.getFavoritesCount();
					List<FavoriteCityRecord> recordArray = new ArrayList<FavoriteCityRecord>();
					recordArray = dbHandler.getAllFavoriteCities();
					// Renumbers the survivors to 1..count in the order getAllFavoriteCities
					// returns them. For example, ids 1,2,3,4 with 2 deleted become 1,2,3.
					for(int i =0;i<count;i++){
						FavoriteCityRecord record =recordArray.get(i);
						int idValue = record.getIndex();
						record.setIndex(i+1);
						dbHandler.updateTheRecordAtGivenId(record, idValue);
					}

					dbHandler.close();
					
					//Update the widgets after re-order of records
					if(context!=null)
					{
						// The widgets are restarted so they show the new order and no longer show
						// deleted cities.
						context.startService(new Intent(context, ServiceToUpdateFiveCitiesWidget.class));
						context.startService(new Intent(context, ServiceToUpdateThreeCitiesWidget.class));
						context.startService(new Intent(context, ServiceToUpdateLocalPlusWorldClockWidget.class));
						}
					// CLEAR_TOP reuses an existing LauncherActivity in the task and drops the
					// activities above it.
					Intent intent=new Intent(this, LauncherActivity.class);
					intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delete the city with given selected index
	 * @param i index of the selected city
	 */
	private void deleteCity(int i) {
		
		// Row positions are 0-based and record ids are 1-based.
		int indexToBeDeleted=i+1;
		try {
			DatabaseHandler dbHandler = new DatabaseHandler(this);
			dbHandler.getFavoritesCount();
				dbHandler.deleteRecord(indexToBeDeleted);
			dbHandler.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true for an empty array.
	 */
	public boolean allTrue(boolean result[]) {
		boolean flag=false;
		for (boolean value : result) {
		   if (!value) {
			 return flag;
		   }
		}
		flag=true;
	   
	   return flag;
	}
	
	/**
	 * Returns true for an empty array, so the delete button stays inactive when there are no rows.
	 */
	public boolean allFalse(boolean result[]) {
		boolean flag=false;
		for (boolean value : result) {
		   if (value) {
			 return flag;
		   }
		}
		flag=true;
	   
	   return flag;
	}

	
	public class DeleteCitiesOrderAdapter extends ArrayAdapter<String>{
		
		public String[] cityToDelete;
		public String[] countryToDelete;
		private Context context;
		
		public DeleteCitiesOrderAdapter(Context context, String[] cityData,String[] countryData) {
			super(context, R.layout.delete_cities_list_row, cityData);
			cityToDelete=cityData;
			countryToDelete=countryData;
			this.context=context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored. Each row's
			// listener therefore holds only its own position.
			View rowView = inflater.inflate(R.layout.delete_cities_list_row, null, true);
			
			TextView txtCityName=(TextView)rowView.findViewById(R.id.cityName);
			txtCityName.setText(cityToDelete[position].toUpperCase());
			TextView txtCountryName=(TextView)rowView.findViewById(R.id.countryName);
			txtCountryName.setText(countryToDelete[position].toUpperCase());
			final CheckBox chkBoxCityRecord=(CheckBox)rowView.findViewById(R.id.check_Box_City);
			final int rowPosition=position;
			
			//checkBox event is for delete operations
			chkBoxCityRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						checkBoxStatus[rowPosition]=true;
					}
					if(!isChecked){
						checkBoxStatus[rowPosition]=false;
					}
					// setChecked does not fire the select-all OnClickListener, so syncing it here
					// does not change selectAllFlag.
					if(allTrue(checkBoxStatus))
						chkSelectAll.setChecked(true);
					else
						chkSelectAll.setChecked(false);
		
					if(!allFalse(checkBoxStatus)){
						deleteCities.setTextColor(Color.parseColor("#28A3CC"));
						deleteArea.setBackgroundResource(R.drawable.selector_alarm_context_menu_items);
					}
					else{
						deleteCities.setTextColor(Color.parseColor("#d3d3d3"));
						deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
					}
				}
			});
			// The listener is attached first so that this setChecked runs it when the state
			// changes. That also updates select-all and the delete button. Each rebind shows the
			// row's kept status, so a row scrolled away and back keeps its tick.
			chkBoxCityRecord.setChecked(checkBoxStatus[rowPosition]);
	
			return rowView;
		}
	}


}
