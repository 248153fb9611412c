/*
 * Shows the saved favourite cities as a checkable list and deletes the ticked ones from the time
 * zone database. onCreate loads the records with ids 1 to count into recordsListViewArray, and
 * checkBoxStatus holds one flag per row. Row checkboxes, row taps, the select-all checkbox and the
 * select-all area all write to that array, and the row listener repaints the delete button from
 * it. Pressing delete removes the ticked records, renumbers the rest from 1 and returns to
 * TimeZoneConverter.
 */
package com.valtalia.bobsworldclock.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclockWidget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeleteRecordsActivity extends Activity {
	ListView deleteRecordsListview;
	DeleteListAdapter deleteListAdapter;
	RelativeLayout deleteArea,cancelArea;
	RelativeLayout selectAllArea;
	Context context;
	boolean selectAllFlag;
	boolean[] checkBoxStatus;
	CheckBox chkSelectAll;
	/**
	 * Number of favourites read in onCreate; it sizes checkBoxStatus and bounds the delete loop in
	 * reCreateList.
	 */
	public int length;
	TextView txtDelete;
	/**
	 * Position i holds the record read with id i+1, which is the id reCreateList deletes for that
	 * row.
	 */
	private ArrayList<FavoriteCityRecord> recordsListViewArray=new ArrayList<FavoriteCityRecord>();
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_favorite_records);
		context=this;
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		deleteRecordsListview=(ListView)findViewById(R.id.deleteRecordsListView);
		
		// Bottom navigational areas with delete & cancel buttons
		deleteArea=(RelativeLayout)findViewById(R.id.deletearea);
		cancelArea=(RelativeLayout)findViewById(R.id.cancelarea);
		selectAllArea=(RelativeLayout)findViewById(R.id.select_all_area);
		
		chkSelectAll=(CheckBox)findViewById(R.id.chkSelectAll);
		
		//delete text view of the bottom delete area
		txtDelete=(TextView)findViewById(R.id.delete);
	
		try {
			
			//records array list is containing list of favorite city records for delete operation
			 recordsListViewArray.clear();
			TimeZoneDatabaseHandler db = new TimeZoneDatabaseHandler(context);
	        
			 length = db.getFavoritesCount();
			 checkBoxStatus=new boolean[length];
			 // Reads ids 1 through length, so it relies on ids running from 1 without gaps, which
			 // reCreateList keeps by renumbering after deleting.
			 for(int i =0;i<length;i++){
				FavoriteCityRecord favrecord = db.getRecord(i+1);
		        	recordsListViewArray.add(favrecord);
		     }
			 db.close();
			 deleteListAdapter=new DeleteListAdapter(context, recordsListViewArray);
			 deleteRecordsListview.setAdapter(deleteListAdapter);
			// Select All area to select or unSelect all favorite list records
				selectAllArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Tapping the area flips the checkbox by code, and setChecked does not
							// fire the checkbox's OnClickListener, so the flag, colour and fill
							// steps are repeated here.
							if(!chkSelectAll.isChecked()) {
								chkSelectAll.setChecked(true);
								selectAllFlag=true;
							}
						else  {
							chkSelectAll.setChecked(false);	
							selectAllFlag=false;
							txtDelete.setTextColor(Color.parseColor("#d3d3d3"));
							deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
						}
					
						//Adapter update method is to update the changes in the list view data.
							Arrays.fill(checkBoxStatus, selectAllFlag);
							deleteListAdapter.notifyDataSetChanged(); 
					}});
			
			
			chkSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// By the time onClick runs, isChecked already holds the new state. Unchecking
					// clears every row, so the delete button is greyed here; checking leaves the
					// colours to the row listeners, which fire when each rebound row's box is set
					// to true.
					if(chkSelectAll.isChecked()){
						selectAllFlag=true;
					}
					else if(!chkSelectAll.isChecked()){
						selectAllFlag=false;
						txtDelete.setTextColor(Color.parseColor("#d3d3d3"));
						deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
						
						
					}
					
					//Adapter update method is to update the changes in the list view data.
					Arrays.fill(checkBoxStatus, selectAllFlag);
					deleteListAdapter.notifyDataSetChanged();
				}});
			
			
			cancelArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
			
		
	
			deleteArea.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// With nothing ticked the tap does nothing; an empty list also counts as
					// nothing ticked, since allFalse returns true for an empty array.
					if(!allFalse(checkBoxStatus)) {
						reCreateList();
						
						deleteListAdapter.notifyDataSetChanged();
					}
					
					
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public class DeleteListAdapter extends ArrayAdapter<FavoriteCityRecord> {
		private ArrayList<FavoriteCityRecord> items;
		Context context;
		/**
		 * items is the same list object that onCreate filled, so the adapter shows exactly the
		 * records read there.
		 */
		public DeleteListAdapter(Context context, ArrayList<FavoriteCityRecord> items) {
			super(context, R.layout.delete_list_row, items);
			this.items = items;
			this.context=context;
		}

		public int getCount() {
			return items.size();
		}
		
		@Override
		public FavoriteCityRecord getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View listViewRow = null;
			FavoriteCityRecord favoriteCity = items.get(position);
			try 
			{
				if (listViewRow == null)
				{
					LayoutInflater inflator = (LayoutInflater)context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Each call inflates a fresh row and ignores convertView, so a row's tick
					// comes only from checkBoxStatus; attachToRoot is false, so parent supplies
					// only layout params.
					final RelativeLayout listViewRow1 = (RelativeLayout) inflator.inflate(R.layout.delete_list_row,parent, false);
					listViewRow = listViewRow1;
					TextView textViewCityName = (TextView)listViewRow1.findViewById(R.id.del_CityName);
					String cityName = favoriteCity.getCityName();
					textViewCityName.setText(cityName.toUpperCase());
					TextView textViewCountryName = (TextView)listViewRow1.findViewById(R.id.del_CountryName);
					String countryName = favoriteCity.getCountryName().trim();
					textViewCountryName.setText(countryName.toUpperCase());
					// To delete the single entry or multiple entries
					final CheckBox chkBoxRecord = (CheckBox)listViewRow1.findViewById(R.id.del_chkFavoriteRecord);
					final int rowPosition=position;
					chkBoxRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
								if(isChecked) {
									checkBoxStatus[rowPosition]=true;
								}
								if(!isChecked) {
									checkBoxStatus[rowPosition]=false;

								}
										
								// setChecked on chkSelectAll does not trigger its OnClickListener,
								// so this syncs the box without refilling checkBoxStatus.
								if(allTrue(checkBoxStatus))
									chkSelectAll.setChecked(true);
								else
									chkSelectAll.setChecked(false);
					
								// The delete area turns active as soon as at least one row is
								// ticked and greys again when none is.
								if(!allFalse(checkBoxStatus)) {
									txtDelete.setTextColor(Color.parseColor("#535353"));
									deleteArea.setBackgroundResource(R.drawable.citylistrowbackground_selector);
								}
								else
								{
									txtDelete.setTextColor(Color.parseColor("#d3d3d3"));
									deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
								}
							}
					});
					// The checked-change listener is already attached, so a state change here also
					// updates select-all and the delete button. Every rebind shows the row's kept
					// status, which select-all sets for every record.
					chkBoxRecord.setChecked(checkBoxStatus[rowPosition]);
				
					// Tapping anywhere on the row toggles its checkbox, which runs the
					// checked-change listener above.
					listViewRow1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						
							if(!chkBoxRecord.isChecked()) {
							chkBoxRecord.setChecked(true);
							 }
							else {
								chkBoxRecord.setChecked(false);	
							}
						}
					});
					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return listViewRow;
		}
	}
	/**
	 * Returns true only when no entry is false, so an empty array gives true; {true, false}
	 * returns false at the second entry.
	 */
	public boolean allTrue(boolean[] result) {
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
	 * Returns true only when no entry is true, so an empty array gives true; {false, true} returns
	 * false at the second entry.
	 */
	public boolean allFalse(boolean[] result) {
		boolean flag=false;
		for (boolean value : result) {
		   if (value) {
			 return flag;
		   }
		}
		flag=true;
	   
	   return flag;
	}
	/**
	 * for deletion of Favorite List Items
	 */
	void reCreateList() {
		
		try {
				// Deletes use the ids loaded in onCreate, and renumbering waits until after this
				// loop, so id i+1 still matches row i throughout. For example, with ids 1 to 4 and
				// rows 1 and 3 ticked, ids 2 and 4 are deleted.
				for(int i =0;i<length;i++){
					
					if(checkBoxStatus[i])
						deleteRecord(i);
				}
					 TimeZoneDatabaseHandler dbHandler = new TimeZoneDatabaseHandler(this);
			         // Gets number of records
					int count = dbHandler.getFavoritesCount();
					List<FavoriteCityRecord> recordArray = new ArrayList<FavoriteCityRecord>();
					recordArray = dbHandler.getAllFavoriteCities();
					// Each remaining record is rewritten at its old id with index i+1, in the
					// order getAllFavoriteCities returns them; if ids 1 and 3 are left, 1 stays 1
					// and 3 becomes 2.
					for(int i =0;i<count;i++){
						FavoriteCityRecord record =recordArray.get(i);
						int idValue = record.getIndex();
						record.setIndex(i+1);
						dbHandler.updateTheRecordAtGivenId(record, idValue);
						
					}
					dbHandler.close();
					// CLEAR_TOP brings back an existing TimeZoneConverter and drops the activities
					// above it, then this activity finishes.
					Intent intent=new Intent(this, TimeZoneConverter.class);
					intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
/**
 * for Delete a Favorite Record
 * @param i position of the record in the list
 */
private void deleteRecord(int i) {
		// Converts the row position to the database id the record was loaded with.
		int indexToBeDeleted=i+1;
			TimeZoneDatabaseHandler dbHandler = new TimeZoneDatabaseHandler(this);
			dbHandler.deleteRecord(indexToBeDeleted);
			dbHandler.close();
		}

}
