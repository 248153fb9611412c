/*
 * Lists every saved alarm as a tickable row and deletes the ticked ones. onCreate reads database
 * records 1 to count into alarmListViewArray and sizes checkBoxStatus to the same count, so list
 * position p matches flag p and database index p+1. Row checkboxes and the select-all box both
 * write checkBoxStatus, and each row change recolours the delete button. Pressing delete runs
 * reCreateAlarmList, which removes each flagged record and its scheduled intents through
 * deleteAlarm, renumbers the rest from 1, sets the alarmFragmentToBeDisplayed preference and
 * restarts LauncherActivity.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalia.bobsworldclockWidget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class DeleteAlarmsActivity extends Activity {
	Context context;
	RelativeLayout deleteArea, cancelArea;
	RelativeLayout.LayoutParams layoutForDeleteButton, layoutForCancelButton;
	TextView deleteAlarms;

	CheckBox chkSelectAllAlarm;
	DeleteAlarmAdapter deleteAlarmAdapter;
	ListView deleteAlarmListView;
	/**
	 * Filled once in onCreate and handed to the adapter, which keeps the same list.
	 */
	private ArrayList<AnAlarmRecordToDelete> alarmListViewArray =new ArrayList<AnAlarmRecordToDelete>();

	boolean selectAllFlagAlarm;
	/**
	 * One flag per row, indexed by list position and sized from the database count in onCreate, so
	 * it must stay as long as alarmListViewArray.
	 */
	boolean[] checkBoxStatus;
	
    SharedPreferences deleteAlarmPreference;
    SharedPreferences.Editor editor;
	
	/**
	 * Alarm count read in onCreate; reCreateAlarmList walks the flags up to this value rather than
	 * re-reading the count.
	 */
	int length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_alarms);
		try {
			context = this;

			deleteAlarmPreference = PreferenceManager
					.getDefaultSharedPreferences(context);
			editor = deleteAlarmPreference.edit();
			// Cleared on entry; reCreateAlarmList sets it back to true just before restarting
			// LauncherActivity, so it is true only after a delete has run.
			editor.putBoolean("alarmFragmentToBeDisplayed",false);
		    editor.commit();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Runs before any row is bound, because the row listeners recolour deleteAlarms and
			// deleteArea, which this call looks up.
			setBottomArea();

			alarmListViewArray.clear();
			
			AlarmDBHandler db = new AlarmDBHandler(context);
			AnAlarmRecordToDelete anAlarm; 
			length = db.getAlarmsCount();
			checkBoxStatus = new boolean[length];
			
			for(int i=0;i<length;i++)
			{
				// Records are read by 1-based index 1 to length, which needs the indexes to be
				// contiguous; reCreateAlarmList renumbers them after each delete to keep that.
				anAlarm = db.getRecordToDelete(i+1);
				alarmListViewArray.add(anAlarm);
			}

			deleteAlarmListView = (ListView) findViewById(R.id.deleteAlarmsListView);

			Drawable listItemsDivider = getResources().getDrawable(R.drawable.alarmlistdivider);
			deleteAlarmListView.setDivider(listItemsDivider);

			deleteAlarmAdapter = new DeleteAlarmAdapter(context,alarmListViewArray);
			deleteAlarmListView.setAdapter(deleteAlarmAdapter);

			chkSelectAllAlarm = (CheckBox) findViewById(R.id.chkSelectAll_Alarms);
			chkSelectAllAlarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticking select-all does not recolour the delete button here. The rows'
					// checked listeners do that when notifyDataSetChanged rebuilds them. Every
					// row's flag is set, so rows not on screen are deleted too.
					if (chkSelectAllAlarm.isChecked()) selectAllFlagAlarm = true;
					else if (!(chkSelectAllAlarm.isChecked())){
						selectAllFlagAlarm = false;
						// Unticking resets the button to grey on white directly, since the
						// refilled false flags do not fire the row listeners.
						deleteAlarms.setTextColor(Color.parseColor("#d3d3d3"));
						deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
					}
					Arrays.fill(checkBoxStatus, selectAllFlagAlarm);
					deleteAlarmAdapter.notifyDataSetChanged();
				}
			});

			AlarmDBHandler dbHandler = new AlarmDBHandler(this);
			int alarmsSize = dbHandler.getAlarmsCount();
			List<AnAlarmSetByUser> alarmArrayList = new ArrayList<AnAlarmSetByUser>();
			alarmArrayList = dbHandler.getAllSavedAlarms();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the cancel area at the bottom left and the delete area at the bottom right, greys the
	 * delete text and wires both clicks.
	 */
	public void setBottomArea() {
		try {
			deleteArea = (RelativeLayout) findViewById(R.id.deletearea_alarms);
			cancelArea = (RelativeLayout) findViewById(R.id.cancelarea_alarms);
			deleteAlarms = (TextView) findViewById(R.id.delete);

			// each button takes half of the screen width and 48dp of height
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			// Example: at a density of 2.0, 48dp becomes 96 pixels, and a 1080-pixel-wide screen
			// gives each area 539 pixels, leaving 2 pixels between them.
			int dp = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 48, displaymetrics);

			layoutForDeleteButton = new RelativeLayout.LayoutParams(width / 2 - 1,dp);
			layoutForCancelButton = new RelativeLayout.LayoutParams(width / 2 - 1,dp);
			layoutForCancelButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			cancelArea.setLayoutParams(layoutForCancelButton);
			layoutForDeleteButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutForDeleteButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			deleteArea.setLayoutParams(layoutForDeleteButton);

			// Grey marks the delete button as idle until a row listener finds a tick.
			deleteAlarms.setTextColor(Color.parseColor("#d3d3d3"));

			cancelArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			deleteArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					// This is shown before the selection check, so it also appears when nothing is
					// ticked, and is dismissed once the delete is done. The last argument lets the
					// user cancel it.
					ProgressDialog progress = ProgressDialog.show(context, "", "", true,true);
					
					//if not all are false call the function to delete
					if(!(allFalse(checkBoxStatus))){
						reCreateAlarmList();
						deleteAlarmAdapter.notifyDataSetChanged();
					}
					progress.dismiss();
				
				}
				
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	//will delete the record and make a new list
	void reCreateAlarmList(){
		try{
			AlarmDBHandler dbHandler = new AlarmDBHandler(this);
			int superSize = dbHandler.getAlarmsCount();
			List<AnAlarmSetByUser> alarmArrayList = new ArrayList<AnAlarmSetByUser>();
			alarmArrayList = dbHandler.getAllSavedAlarms();
			
			
			for(int i=0;i<length;i++){
				if(checkBoxStatus[i] == true){
					deleteAlarm(i);
				}
			}
			
			//restructure the alarm entries
			List<AnAlarmSetByUser> alarmListArray = new ArrayList<AnAlarmSetByUser>();
			alarmListArray = dbHandler.getAllSavedAlarms();
			
			int alarmListSize = dbHandler.getAlarmsCount();
			
			if(!(alarmListSize==0)){
				for(int i=0;i<alarmListSize;i++)
				{
					AnAlarmSetByUser theRecord = alarmListArray.get(i);
					int existingIndex = theRecord.getRowIndex();
					theRecord.setRowIndex(i+1);
					// The index read before setRowIndex is passed, so the row is found by its old
					// number and given the new one.
					dbHandler.updateTheRecordAtGivenId(theRecord, existingIndex);
				}
			}
			dbHandler.close();
			
			editor.putBoolean("alarmFragmentToBeDisplayed",true);
		    editor.commit();
            Intent intent = new Intent(this,LauncherActivity.class);
            intent.putExtra("fragmentonfocus", 1);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LauncherActivity in
            // the task, and fragmentonfocus 1 travels with the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			finish();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	//delete the requested row from db
	public void deleteAlarm(int position){
		int indexToBeDeleted = position+1;
		try{
			AlarmDBHandler dbHandler = new AlarmDBHandler(this);
			AnAlarmSetByUser deletingAlarm = dbHandler.getRecord(indexToBeDeleted);
			int superSize = dbHandler.getAlarmsCount();
			dbHandler.deleteRecord(indexToBeDeleted);
			dbHandler.close();
			
			int alarmId = deletingAlarm.getAlarmId(); 
			Intent intentForService = new Intent(context, RingAlarm.class);
			intentForService.putExtra("alarmid", alarmId);
			// Request codes are the alarm id with a digit appended: id 5 gives 50 here and 51 to
			// 57 in the seven day methods below. An id above 214748364 pushes the number past int
			// range, so parseInt throws and the catch skips every cancel after it.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(alarmId+"0"), intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			
			cancelMondayAlarm(alarmId);
			cancelTuesdayAlarm(alarmId);
			cancelWednesdayAlarm(alarmId);
			cancelThursdayAlarm(alarmId);
			cancelFridayAlarm(alarmId);
			cancelSaturdayAlarm(alarmId);
			cancelSundayAlarm(alarmId);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Both return true for an empty array, so with no alarms allFalse makes the delete button do
	 * nothing.
	 */
	public boolean allTrue(boolean[] checkBoxStatus) 
	{
		for (boolean checked : checkBoxStatus) 
			if (checked == false) return false;
		return true;
	}
	public boolean allFalse(boolean[] checkBoxStatus) 
	{
		for (boolean checked : checkBoxStatus) 
			if (checked == true) return false;
		return true;
	}
	
	/**
	 * Inner, non-static class, because each row's listener writes the activity's checkBoxStatus
	 * and recolours its select-all box and delete button.
	 */
	public class DeleteAlarmAdapter extends ArrayAdapter<AnAlarmRecordToDelete>{

		Context context;
		private ArrayList<AnAlarmRecordToDelete> listViewArray = new ArrayList<AnAlarmRecordToDelete>();

		@Override
		public int getCount() {
			return listViewArray.size();
		}

		@Override
		public AnAlarmRecordToDelete getItem(int position) {
			return listViewArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		DeleteAlarmAdapter(Context context, ArrayList<AnAlarmRecordToDelete> listViewArray){
			super(context, R.layout.delete_alarms_list_row,listViewArray);
			this.listViewArray = listViewArray;
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,final  ViewGroup parent){
			View rowView = convertView;
			try{
				AnAlarmRecordToDelete alarmRecord = listViewArray.get(position);
				int alarmOnOrOff = alarmRecord.getAlarmOnOffStatus();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated on every call and convertView is not reused, so each row
				// gets its own checkbox and listener.
				rowView = inflater.inflate(R.layout.delete_alarms_list_row,null);

				TextView txtCityName = (TextView) rowView.findViewById(R.id.cityNameAlarm);
				TextView txtAlarmMessage = (TextView) rowView.findViewById(R.id.txtAlarmMessage);
			    TextView txtTime = (TextView) rowView.findViewById(R.id.alarmTime);
			    TextView txt_am_pm = (TextView) rowView.findViewById(R.id.txt_am_pm);
			    final CheckBox chkBoxAlarmRecord = (CheckBox) rowView.findViewById(R.id.check_Box_Alarm);
			    final int rowPosition=position;
			    
			    // Attached before the setChecked call below; when the flag is true, ticking the
			    // fresh unchecked box fires this listener, which syncs select-all and the delete
			    // button colours.
			    chkBoxAlarmRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checkBoxStatus[rowPosition] = true;
						}
							
						if(!isChecked) {
							checkBoxStatus[rowPosition] = false;
						}
							
						if(allTrue(checkBoxStatus)){
							// setChecked does not fire the select-all OnClickListener, so this
							// does not refill the flags.
							chkSelectAllAlarm.setChecked(true);
						}
						else{
							chkSelectAllAlarm.setChecked(false);
						}
								
						if(!allFalse(checkBoxStatus)){
							deleteAlarms.setTextColor(Color.parseColor("#28A3CC"));
							deleteArea.setBackgroundResource(R.drawable.selector_alarm_context_menu_items);
						}
						else{
							deleteAlarms.setTextColor(Color.parseColor("#d3d3d3"));
							deleteArea.setBackgroundColor(Color.parseColor("#ffffff"));
						}
					}
				});
			   
			    
				// On every rebuild, each row's tick is set from its own flag, which select-all sets
				// for every row.
				chkBoxAlarmRecord.setChecked(checkBoxStatus[rowPosition]);
			    
				// finding whether this is an active record or not
				ImageView imgAlarmIcon = (ImageView) rowView.findViewById(R.id.img_alarmIcon);
				
				
				// The icon comes from a fresh read of index position+1 rather than from
				// alarmRecord; 0 shows the active icon, 1 the inactive one, and any other value
				// leaves the layout's default.
				AlarmDBHandler dbHandler = new AlarmDBHandler(context);
				int rowPositionToGetTheRecord = position+1;
				AnAlarmSetByUser theRecord = dbHandler.getRecord(rowPositionToGetTheRecord);
				int theOnOrOffFlag = theRecord.getAlarmOnOffStatus();
				if(theOnOrOffFlag==0)imgAlarmIcon.setImageResource(R.drawable.alarm_active);
				else if(theOnOrOffFlag==1)imgAlarmIcon.setImageResource(R.drawable.alarminactive);
				dbHandler.close();
				
				
				
				String cityDetail = alarmRecord.getCityName();
				String city= cityDetail;
				// Only the text before the first comma is shown, so "Paris,France" shows "Paris".
				// With nothing after the comma, as in "Paris,", the second nextToken throws and
				// the catch returns the row with its message and time unset.
				if(cityDetail.contains(",")){
					StringTokenizer st = new StringTokenizer(cityDetail,",");
				    city = st.nextToken();
				    st.nextToken();
				}
				txtCityName.setText(city);
				txtAlarmMessage.setText(alarmRecord.getAlarmMessage());
				
				int hours,minutes;
				hours = alarmRecord.getAlarmHours();
				minutes = alarmRecord.getAlarmMinutes();
				
				
				SharedPreferences ApppreferencesMemory = context.getSharedPreferences(
						"app settings", Context.MODE_PRIVATE);
				// Defaults to 12 when unset; any value other than 12 or 24 leaves the time and
				// AM/PM texts as the layout has them.
				int theCurrentTimeFormatSet = ApppreferencesMemory.getInt("timeformatset", 12);

				if(theCurrentTimeFormatSet == 12)
				{
			    	txtTime.setText(getTimeTextFor12HrsFormat(hours, minutes));
			    	txt_am_pm.setText(getAmPmTextFor12HrsFormat(hours, minutes));
				}
				else if(theCurrentTimeFormatSet == 24)
				{
					txtTime.setText(getTimeTextFor24HrsFormat(hours, minutes));
					txt_am_pm.setText("");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return rowView;
		}

		/**
		 * Hour 0 becomes 12 and 13 to 23 lose 12, so 0:05 gives "12:05", 13:07 gives "01:07" and
		 * 12:30 stays "12:30".
		 */
		public String  getTimeTextFor12HrsFormat(int hours,int minutes)
		{
		    String hoursText = null,minutesText = null;
		    if(hours<12 && !(hours==0))
		    {
		    	hoursText = addLeadingZeroesIfNeeded(hours);
		    	minutesText = addLeadingZeroesIfNeeded(minutes);
		    }
		    if(hours>12)
		    {
		    	hoursText = addLeadingZeroesIfNeeded(hours-12);
		    	minutesText = addLeadingZeroesIfNeeded(minutes);
		    }
		    if(hours==12)
		    {
		    	hoursText =  addLeadingZeroesIfNeeded(hours);
		    	minutesText = addLeadingZeroesIfNeeded(minutes);
		    }
		    if(hours==0)
		    {
		    	hoursText =  addLeadingZeroesIfNeeded(12);
		    	minutesText = addLeadingZeroesIfNeeded(minutes);
		    }
		    return hoursText+":"+minutesText;
		}

		/**
		 * Hours 0 to 11 give AM and 12 to 23 give PM, so 12 is read as noon.
		 */
		public String getAmPmTextFor12HrsFormat(int hours,int minutes)
		{
			String am_pm= null;
			if(hours<12 && !(hours==0))
			{
				am_pm = "AM";
			}
			if(hours>12)
			{
				am_pm = "PM";
			}
			if(hours==12)
			{
				am_pm = "PM";
			}
			if(hours==0)
			{
				am_pm = "AM";
			}
			return am_pm;
		}

		/**
		 * Both fields are padded to two digits, so 9:05 gives "09:05".
		 */
		public String  getTimeTextFor24HrsFormat(int hours,int minutes)
		{
			String hoursText,minutesText;
			hoursText = addLeadingZeroesIfNeeded(hours);
			minutesText = addLeadingZeroesIfNeeded(minutes);
			return hoursText+":"+minutesText;
		}

		/**
		 * Only values below 10 get a leading 0, so 7 gives "07" and 42 gives "42".
		 */
		public String addLeadingZeroesIfNeeded(int value)
		{
			String valueToBeReturned = "";
			if(value<10) 
			{
				valueToBeReturned = valueToBeReturned+"0"+value;    
			}
			else
			{
				valueToBeReturned = valueToBeReturned+value;
			}
			return valueToBeReturned;
		}
	}
	
	// cancels the Monday occurrence of the alarm
	public void cancelMondayAlarm(int alarmId) 
	{
		// Appending the digit turns id 12 into request code 121; the other day methods differ only
		// in the digit, 2 to 7.
		int requestCode = Integer.parseInt(alarmId+"1");
		Intent intentForService = new Intent(context, RingAlarm.class);
		// Extras take no part in PendingIntent matching; the request code and target class decide
		// which alarm cancel removes.
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	// cancels the Tuesday occurrence of the alarm
	public void cancelTuesdayAlarm(int alarmId) 
	{
		int requestCode = Integer.parseInt(alarmId+"2");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}   

	// cancels the Wednesday occurrence of the alarm
	public void cancelWednesdayAlarm(int alarmId) 
	{
		int requestCode = Integer.parseInt(alarmId+"3");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}    

	// cancels the Thursday occurrence of the alarm
	public void cancelThursdayAlarm(int alarmId) 
	{
		int requestCode = Integer.parseInt(alarmId+"4");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}   

	// cancels the Friday occurrence of the alarm
	public void cancelFridayAlarm(int alarmId) 
	{
		int requestCode = Integer.parseInt(alarmId+"5");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}    

	// cancels the Saturday occurrence of the alarm
	public void cancelSaturdayAlarm(int alarmId) 
	{
		int requestCode = Integer.parseInt(alarmId+"6");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}  

	// cancels the Sunday occurrence of the alarm
	public void cancelSundayAlarm(int alarmId) 
	{
		int requestCode = Integer.parseInt(alarmId+"7");
		Intent intentForService = new Intent(context, RingAlarm.class);
		intentForService.putExtra("alarmid", alarmId);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode, intentForService,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}  
}
