/*
 * Binds saved alarms to list rows and lets the icon on each row switch an alarm on or off, which
 * sets or cancels AlarmManager intents that open RingAlarm. getView fills a row from the list item
 * but reads the on/off flag from AlarmDBHandler at id position + 1. The click listener flips that
 * flag, calls disableAlarm or enableAlarm, then writes the record back. enableAlarm works out the
 * wait in the alarm's time zone and sets either one alarm with request code id + "0" or a weekly
 * alarm per selected day with id + "1" to "7". setRepeatingAlarmForADay leaves per-day waits in
 * shared fields for the toast. In stored flags 0 means on or selected and 1 means off or cleared.
 */
package com.valtalia.bobsworldclock.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalia.bobsworldclockWidget.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AlarmListAdapter extends ArrayAdapter<AnAlarmSetByUser> {
	
	Context context;
	LayoutInflater inflator;
	/**
	 * Rows are read from this list by position. The constructor replaces this initial empty list
	 * with the caller's list.
	 */
	private ArrayList<AnAlarmSetByUser> listViewArray = new ArrayList<AnAlarmSetByUser>();
	
	protected AlarmDBHandler dbHandler;
	/**
	 * Per-day minutes until the next weekly ring, one field per weekday. setRepeatingAlarmForADay
	 * writes them, enableAlarm zeroes them before scheduling days, and findLeastValueOfMinutesToGo
	 * reads them. A value of 0 means that day has no alarm from the current enableAlarm call.
	 */
	long minutesToGoForMondayAlarm, minutesToGoForTuesdayAlarm, minutesToGoForWednesdayAlarm, minutesToGoForThursdayAlarm, minutesToGoForFridayAlarm, minutesToGoForSaturdayAlarm, minutesToGoForSundayAlarm, minutesToGoForOneTimeAlarm;
	
	AlarmListAdapter(Context context, ArrayList<AnAlarmSetByUser> inputList){
		super(context, R.layout.alarmlistrow, inputList);
		
		listViewArray = inputList;
		this.context = context;
		// getView inflates every row with this inflater.
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * A new row is inflated on every call, so nothing from convertView carries over. Any exception
	 * is printed and the view built so far is returned. That view is null if the failure happens
	 * before inflation.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		
		try {
			
			
				AnAlarmSetByUser anAlarm = listViewArray.get(position);
				
				// Passing parent with attachToRoot false gives the row the parent's layout params
				// without adding it to the parent, because the list adds it itself.
				view = (RelativeLayout) inflator.inflate(R.layout.alarmlistrow, parent, false);
				
				TextView city = (TextView) view.findViewById(R.id.cityname);
				
				TextView country = (TextView) view.findViewById(R.id.countryname);
				
				TextView messsage = (TextView) view.findViewById(R.id.message);
				
				TextView sunday = (TextView) view.findViewById(R.id.sun);
				
				TextView monday = (TextView) view.findViewById(R.id.mon);
				
				TextView tuesday = (TextView) view.findViewById(R.id.tue);
				
				TextView wednesday = (TextView) view.findViewById(R.id.wed);
				
				TextView thursday = (TextView) view.findViewById(R.id.thu);
				
				TextView friday = (TextView) view.findViewById(R.id.fri);
				
				TextView saturday = (TextView) view.findViewById(R.id.sat);
				
				TextView time = (TextView) view.findViewById(R.id.time);
				
				TextView zone = (TextView) view.findViewById(R.id.zone);
				
				final ImageView alarmImage = (ImageView) view.findViewById(R.id.alarmimage);
				
				// The icon state comes from the database record at position + 1, not from anAlarm.
				// This relies on database ids matching list positions plus one.
				AlarmDBHandler handler = new AlarmDBHandler(context);
				AnAlarmSetByUser alarm = handler.getRecord(position + 1);
				int onOffFlag = alarm.getAlarmOnOffStatus();
				// Only 0 and 1 set an image. Any other stored value leaves the image from the
				// layout.
				if (onOffFlag == 0)
					alarmImage.setImageResource(R.drawable.alarm_active);
				else if (onOffFlag == 1)
					alarmImage.setImageResource(R.drawable.alarminactive);
				handler.close();
				
				alarmImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The record is read again when the icon is clicked, so the toggle starts
						// from the stored state at that moment rather than the state when the row
						// was bound.
						AlarmDBHandler handler = new AlarmDBHandler(context);
						AnAlarmSetByUser alarm = handler.getRecord(position + 1);
						int onOffFlag = alarm.getAlarmOnOffStatus();
						if (onOffFlag == 0) {
							alarmImage.setImageResource(R.drawable.alarminactive);
							alarm.setAlarmOnOffStatus(1);
							disableAlarm(position);
						}
						// This test uses the saved onOffFlag, not the record just changed, so only
						// one of the two branches runs on each click.
						if (onOffFlag == 1) {
							alarmImage.setImageResource(R.drawable.alarm_active);
							alarm.setAlarmOnOffStatus(0);
							enableAlarm(position);
						}
						
						// The flag is written after disableAlarm or enableAlarm have run. Those
						// methods open their own handler and do not read the on/off flag.
						handler.updateTheRecordAtGivenId(alarm, position + 1);
						handler.close();
						
					}
				});
				
				// Stored as "City,Country". The country is all after the first comma, so a country
				// such as "(Europe/Paris,CET)" stays whole. Without a comma the country text is set
				// to null, which shows empty.
				String ci = anAlarm.getCityName();
				String co = null;
				if (ci.contains(",")) {
					StringTokenizer st = new StringTokenizer(ci, ",");
				    co = ci.substring(ci.indexOf(",") + 1);
				    // nextToken skips empty tokens. For ",Spain" both the country and the city end
				    // up as "Spain".
				    ci = st.nextToken();
				}	
				city.setText(ci);
				country.setText(co);
				
				// A repeat status of 0 colours each selected day (flag 0): Sunday in red and the
				// other days in blue. Cleared days are grey. Any other repeat status turns every
				// day grey.
				if (anAlarm.getDaysRepeatOnOffStatus() == 0) {
					if (anAlarm.getSundayRepeatFlag() == 0)
						sunday.setTextColor(Color.parseColor("#e80000"));
					else
						sunday.setTextColor(Color.parseColor("#c8c8c8"));
					
					if (anAlarm.getMondayRepeatFlag() == 0)
						monday.setTextColor(Color.parseColor("#08a5f1"));
					else
						monday.setTextColor(Color.parseColor("#c8c8c8"));
					if (anAlarm.getTuesdayRepeatFlag() == 0)
						tuesday.setTextColor(Color.parseColor("#08a5f1"));
					else
						tuesday.setTextColor(Color.parseColor("#c8c8c8"));
					if (anAlarm.getWednesdayRepeatFlag() == 0)
						wednesday.setTextColor(Color.parseColor("#08a5f1"));
					else
						wednesday.setTextColor(Color.parseColor("#c8c8c8"));
					if (anAlarm.getThursdayRepeatFlag() == 0)
						thursday.setTextColor(Color.parseColor("#08a5f1"));
					else
						thursday.setTextColor(Color.parseColor("#c8c8c8"));
					if (anAlarm.getFridayRepeatFlag() == 0)
						friday.setTextColor(Color.parseColor("#08a5f1"));
					else
						friday.setTextColor(Color.parseColor("#c8c8c8"));
					if (anAlarm.getSaturdayRepeatFlag() == 0)
						saturday.setTextColor(Color.parseColor("#08a5f1"));
					else
						saturday.setTextColor(Color.parseColor("#c8c8c8"));
					
				}
				else {
					saturday.setTextColor(Color.parseColor("#c8c8c8"));
					
					friday.setTextColor(Color.parseColor("#c8c8c8"));
					
					thursday.setTextColor(Color.parseColor("#c8c8c8"));
					
					wednesday.setTextColor(Color.parseColor("#c8c8c8"));
					
					tuesday.setTextColor(Color.parseColor("#c8c8c8"));
					
					monday.setTextColor(Color.parseColor("#c8c8c8"));
					
					sunday.setTextColor(Color.parseColor("#c8c8c8"));
				}
				
				messsage.setText(anAlarm.getAlarmMessage());
				
				int hours = anAlarm.getAlarmHours();
				int minutes = anAlarm.getAlarmMinutes();
				
				// The format comes from the "app settings" preferences and defaults to 12. A
				// stored value other than 12 or 24 leaves the time text as the layout sets it.
				SharedPreferences ApppreferencesMemory = context.getSharedPreferences("app settings", Context.MODE_PRIVATE);
        		int timeFormatSet = ApppreferencesMemory.getInt("timeformatset", 12);
        		
        		if (timeFormatSet == 12)
        			time.setText(getTimeTextFor12HrsFormat(hours, minutes));
        		else if (timeFormatSet == 24)
        			time.setText(getTimeTextFor24HrsFormat(hours, minutes));
        		
        		zone.setText(anAlarm.getTimeZoneName());
	
			
		}
		catch(Exception e) { e.printStackTrace(); }
		
		return view;
		
	}
	
	/**
	 * Hours are expected in 0..23. Hours 0 and 12 both show as 12, so each has its own case. For
	 * example, 0:05 gives "12:05 AM", 12:30 gives "12:30 PM" and 13:07 gives "01:07 PM".
	 */
	public String getTimeTextFor12HrsFormat(int hours, int minutes) {
		String timeText = null;
		
		String hoursVal = null;
		String minutesVal = null;
		String amOrPm = null;
		
		if (hours < 12 && hours != 0) {
			hoursVal = addLeadingZeroesIfNeeded(hours);
			minutesVal = addLeadingZeroesIfNeeded(minutes);
			amOrPm = "AM";
		}
			
		if (hours > 12) {
			hoursVal = addLeadingZeroesIfNeeded(hours - 12);
			minutesVal = addLeadingZeroesIfNeeded(minutes);
			amOrPm = "PM";
		}
		
		if (hours == 12) {
			hoursVal = addLeadingZeroesIfNeeded(hours);
			minutesVal = addLeadingZeroesIfNeeded(minutes);
			amOrPm = "PM";
		}
		
		if (hours == 0) {
			hoursVal = addLeadingZeroesIfNeeded(12);
			minutesVal = addLeadingZeroesIfNeeded(minutes);
			amOrPm = "AM";
		}
		
		timeText = hoursVal+ ":" + minutesVal + " " + amOrPm;
		return timeText;
	}
	
	/**
	 * Both parts are padded to two digits, so 7 and 5 give "07:05".
	 */
	public String getTimeTextFor24HrsFormat(int hours, int minutes) {
		String timeText = null;
		
		timeText = addLeadingZeroesIfNeeded(hours) + ":" + addLeadingZeroesIfNeeded(minutes);
		
		return timeText;
	}
	
	/**
	 * Values below 10 get a "0" in front, so 3 becomes "03". Values of 10 or more are used
	 * unchanged.
	 */
	public String addLeadingZeroesIfNeeded(int val) {
		String s;
		if (val < 10)
			s = "0" + val;
		else
			s = ""+val;
		return s;
	}
	
	/**
	 * The record is read by position + 1, and the handler is closed at once because only the alarm
	 * id is needed. The method cancels the one-time alarm and all seven weekday alarms, whatever
	 * the flags say, and prints any failure.
	 */
	public void disableAlarm(int position) {
		AlarmDBHandler handler = new AlarmDBHandler(context);
		AnAlarmSetByUser alarm = handler.getRecord(position + 1);
		handler.close();
		try {
	    	// PendingIntent matching ignores extras. This intent without extras therefore still
	    	// matches the one-time alarm that enableAlarm set with an "alarmid" extra under the
	    	// same request code.
	    	Intent myIntent = new Intent(context, RingAlarm.class);
	    	// The request code is the id with "0" appended, so id 42 gives 420. This is the same
	    	// code that enableAlarm uses for the one-time alarm.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(alarm.getAlarmId() + "0"), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
	    	alarmManager.cancel(pendingIntent);
	    	cancelMondayAlarm(alarm.getAlarmId());
	    	cancelTuesdayAlarm(alarm.getAlarmId());
	    	cancelWednesdayAlarm(alarm.getAlarmId());
	    	cancelThursdayAlarm(alarm.getAlarmId());
	    	cancelFridayAlarm(alarm.getAlarmId());
	    	cancelSaturdayAlarm(alarm.getAlarmId());
	    	cancelSundayAlarm(alarm.getAlarmId());
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * The record is read by position + 1. The method computes the wait from now until the alarm
	 * time in the alarm's zone and sets either a one-time alarm or weekly alarms for the days that
	 * are selected and cancels the rest. It then shows a toast with the shortest wait. Any failure
	 * is printed and no toast appears.
	 */
	public void enableAlarm(int position) {
		
		AlarmDBHandler handler = new AlarmDBHandler(context);
		AnAlarmSetByUser alarm = handler.getRecord(position + 1);
		handler.close();
		
		try {
	
	        int alarmHours = alarm.getAlarmHours();
	        int alarmMinutes = alarm.getAlarmMinutes();
	        // The alarm time is expressed as minutes and as seconds since midnight. For example,
	        // 07:30 gives 450 and 27000.
	        int alarmMinutesOfDay = alarmHours * 60 + alarmMinutes;
	        int alarmSecondsOfDay = alarmHours * 60 * 60 + alarmMinutes * 60;
	        
	        DateTimeZone zone = DateTimeZone.forID(alarm.getTimeZoneID());
	        // Joda returns the default zone for a null id and throws for an unknown id. That
	        // exception is caught below.
	        DateTime zonedDateTime = new DateTime(zone);
	        int minutesOfDay = zonedDateTime.getMinuteOfDay();
	        int secondsOfDay = zonedDateTime.getSecondOfDay();
	        // Joda numbers days from 1 for Monday to 7 for Sunday, the same numbering that
	        // setRepeatingAlarmForADay and the per-day request codes use.
	        int dayOfWeek = zonedDateTime.getDayOfWeek();
	        
	        long thisSecs = 0;
	        long thisMins = 0;
	        long timeLeftHours = 0;
	        
	        // The minutes feed the toast and the seconds set the trigger. Example: now 06:45:30
	        // (405 min, 24330 s) and alarm 07:30 give 45 minutes and 2670 seconds.
	        if (alarmMinutesOfDay > minutesOfDay) {
	            
	        	thisMins = alarmMinutesOfDay - minutesOfDay;
	            thisSecs = alarmSecondsOfDay - secondsOfDay;
	        }
	        else if (alarmMinutesOfDay == minutesOfDay) {
	        	// If the current minute is the alarm minute, the next ring is taken as a full day
	        	// away: 1440 minutes or 86400 seconds.
	        	thisMins = 1440;
	        	thisSecs = 86400;
	            incrementDayNumber(dayOfWeek);
	        }
	        else if (alarmMinutesOfDay < minutesOfDay) {
	        	
				// The wait wraps past midnight. Now 22:00 (1320) and alarm 07:00 (420) give 1440 -
				// 1320 + 420 = 540 minutes.
				thisMins = 1440 - minutesOfDay + alarmMinutesOfDay;
	            thisSecs = 86400 - secondsOfDay + alarmSecondsOfDay;
	            incrementDayNumber(dayOfWeek);
	        }
	  
	        int daysRepeatOnOffFlag = alarm.getDaysRepeatOnOffStatus();
	        int mondayStatus = alarm.getMondayRepeatFlag();
	        int tuesdayStatus = alarm.getTuesdayRepeatFlag();
			int wednesdayStatus = alarm.getWednesdayRepeatFlag();
			int thursdayStatus = alarm.getThursdayRepeatFlag();
			int fridayStatus = alarm.getFridayRepeatFlag();
			int saturdayStatus = alarm.getSaturdayRepeatFlag();
			int sundayStatus = alarm.getSundayRepeatFlag();
				
			// The trigger is the device clock plus the computed wait. The zone only shapes the
			// wait, not the base instant.
			Date date = new Date();
	        long nowMillis = date.getTime();
	        long triggerAtMillis = nowMillis + thisSecs * 1000;
		
			// With a repeat status of 1 a single alarm is set under request code id + "0".
			// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with its extras refreshed, and
			// AlarmManager.set replaces any alarm already set for it.
			if (alarm.getDaysRepeatOnOffStatus() == 1) {
	
				Intent i = new Intent(context, RingAlarm.class);
				i.putExtra("alarmid", alarm.getAlarmId());
				PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(alarm.getAlarmId() + "0"), i, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pIntent);
				
			}
			// Day repeat enabled but no day selected: treat as a one-time alarm
			if (daysRepeatOnOffFlag == 0 && mondayStatus == 1 && tuesdayStatus == 1 && wednesdayStatus == 1 && thursdayStatus == 1 && fridayStatus == 1 && saturdayStatus == 1 && sundayStatus == 1) {
				
				Intent i = new Intent(context, RingAlarm.class);
				i.putExtra("alarmid", alarm.getAlarmId());
				PendingIntent pIntent = PendingIntent.getActivity(context, Integer.parseInt(alarm.getAlarmId() + "0"), i, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pIntent);
				
			} 
			
	        // This starts as the one-time wait. It is replaced below by the shortest weekly wait
	        // when day repeat is on.
	        long timeLeftMins = thisMins;
	        
	        int daysRepeatOnOffStatus = alarm.getDaysRepeatOnOffStatus();
	        int monday = alarm.getMondayRepeatFlag();
	        int tuesday = alarm.getTuesdayRepeatFlag();
			int wednesday = alarm.getWednesdayRepeatFlag();
			int thursday = alarm.getThursdayRepeatFlag();
			int friday = alarm.getFridayRepeatFlag();
			int saturday = alarm.getSaturdayRepeatFlag();
			int sunday = alarm.getSundayRepeatFlag();
			
			// Each selected day gets its own weekly alarm, and each cleared day has its alarm
			// cancelled, so the set of alarms always follows the current flags. The per-day
			// figures an earlier alarm left on this adapter are cleared first.
			minutesToGoForMondayAlarm = minutesToGoForTuesdayAlarm = minutesToGoForWednesdayAlarm = minutesToGoForThursdayAlarm = 0;
			minutesToGoForFridayAlarm = minutesToGoForSaturdayAlarm = minutesToGoForSundayAlarm = 0;
			if (daysRepeatOnOffStatus == 0) {
		        if (monday == 0) {
		        	
		        	// Each selected day passes both the seconds of day, which set the trigger, and
		        	// the minutes of day, which fill that day's field for the toast.
		        	setRepeatingAlarmForADay(1, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);
		        }
		        else if (monday == 1) {
		        	
		        	cancelMondayAlarm(alarm.getAlarmId());
		        }
		        
		        if (tuesday == 0) {
			        
		        	setRepeatingAlarmForADay(2, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);
			        
			    }
		        else if (tuesday == 1) {
		        	
		            cancelTuesdayAlarm(alarm.getAlarmId());
		        }
		        
		        if (wednesday == 0) {
			        
		        	setRepeatingAlarmForADay(3, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);  
			        
			    }
		        else if (wednesday == 1) {
		        	
		            cancelWednesdayAlarm(alarm.getAlarmId());
		        }
		        
		        if (thursday == 0) {
		        
		        	setRepeatingAlarmForADay(4, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);
			        
			    }
		        else if (thursday == 1) {
		        	
		            cancelThursdayAlarm(alarm.getAlarmId());
		        }
		        
		        if (friday == 0) {
		        
		        	setRepeatingAlarmForADay(5, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);
			        
			    }
		        else if (friday == 1) {
				
		            cancelFridayAlarm(alarm.getAlarmId());
		        }
		        
		        if (saturday == 0) {
		        	
		        	setRepeatingAlarmForADay(6, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);
			        
			    }
		        else if (saturday == 1) {
				
		        	cancelSaturdayAlarm(alarm.getAlarmId());
		        }
		        
		        if (sunday == 0) {
		        	
		        	setRepeatingAlarmForADay(7, dayOfWeek, alarm.getAlarmId(), secondsOfDay, alarmSecondsOfDay, minutesOfDay, alarmMinutesOfDay);
			        
			    }
		        else if (sunday == 1) {
				
		            cancelSundayAlarm(alarm.getAlarmId());
		        }
			}
	        
	        // With day repeat on, the toast uses the smallest per-day wait. That is 0 when no day
	        // is selected, which the next check replaces with the one-time wait.
	        if (alarm.getDaysRepeatOnOffStatus() == 0)
	        	timeLeftMins = findLeastValueOfMinutesToGo();
	        
	        if (daysRepeatOnOffStatus == 0 && monday == 1 && tuesday == 1 && wednesday == 1 && thursday == 1 && friday == 1 && saturday == 1 && sunday == 1)
	        	timeLeftMins = thisMins;
	        
	        String s = null;
	        
	        // Three ranges are used: under an hour shows minutes only, a day or more shows days,
	        // hours and minutes, and 60 to 1439 shows hours and minutes.
	        if (timeLeftMins < 60)
	        	s= "Alarm set for " + timeLeftMins + " minutes from now";
	        
	        else if (timeLeftMins >= 1440){
	        	// Example: 1980 minutes gives 1 day and a remainder of 540, which becomes 9 hrs
	        	// and 0 minutes. The result is "Alarm set for 1 day and 9 hrs from now".
	        	int timeLeftDays = (int) timeLeftMins/1440;
				timeLeftMins = ((int) timeLeftMins)%1440;
				if (timeLeftMins >= 60) {
					
					timeLeftHours = ((int) timeLeftMins)/60;
					timeLeftMins = timeLeftMins % 60;
				}
				
				if (timeLeftDays != 0 && timeLeftHours != 0 && timeLeftMins != 0) {
					if (timeLeftDays == 1)
						s = "Alarm set for " + timeLeftDays + " day," + timeLeftHours + " hrs and " + timeLeftMins + " minutes from now";
					else if (timeLeftDays > 1)
						s = "Alarm set for " + timeLeftDays + " days," + timeLeftHours + " hrs and " + timeLeftMins + " minutes from now";
				}
				else if (timeLeftDays == 0 && timeLeftHours != 0 && timeLeftMins != 0) {
					s = "Alarm set for " + timeLeftHours + " hrs and " + timeLeftMins + " minutes from now";
					
				}
				else if (timeLeftDays == 0 && timeLeftHours == 0 && timeLeftMins != 0) {
					s = "Alarm set for " + timeLeftMins + " minutes from now";
					
				}
				else if (timeLeftDays != 0 && timeLeftHours != 0 && timeLeftMins == 0) {
					if (timeLeftDays == 1)
						s = "Alarm set for " + timeLeftDays + " day and " + timeLeftHours + " hrs from now";
					else if (timeLeftDays > 1)
						s = "Alarm set for " + timeLeftDays + " days and " + timeLeftHours + " hrs from now";
				}
				else if (timeLeftDays != 0 && timeLeftHours == 0 && timeLeftMins != 0) {
					if (timeLeftDays == 1)
						s = "Alarm set for " + timeLeftDays + " day and " + timeLeftMins + " minutes from now";
					else if (timeLeftDays > 1)
						s = "Alarm set for " + timeLeftDays + " days and " + timeLeftMins + " minutes from now";
				}
				else if (timeLeftDays != 0 && timeLeftHours == 0 && timeLeftMins == 0) {
					if (timeLeftDays == 1)
						s = "Alarm set for " + timeLeftDays + " day from now";
					else if (timeLeftDays > 1)
						s = "Alarm set for " + timeLeftDays + " days from now";
				}
			}
	        
	        else if (timeLeftMins >= 60) {
	        	
	            // Example: 135 minutes gives 2 hrs and 15 minutes. Exactly 120 gives "2 hrs from
	            // now".
	            timeLeftHours = ((int) timeLeftMins)/60;
	            timeLeftMins = timeLeftMins % 60;
	            
	            if (timeLeftMins == 0)
	            	s = "Alarm set for " + timeLeftHours + " hrs from now";
				else
					s = "Alarm set for " + timeLeftHours + " hrs and " + timeLeftMins + " minutes from now";
				
	        }
	        
			// This local name hides the field but holds the same Context.
			Context context = this.context;
			CharSequence text = s;
			int duration = Toast.LENGTH_SHORT;
	
			Toast toast = Toast.makeText(context, text, duration);
			
			toast.show();
		}
		catch (Exception e) { e.printStackTrace(); }
		
	}


	/**
	 * The intent and request code are rebuilt to match the Monday alarm set by
	 * setRepeatingAlarmForADay: id + "1", so id 42 gives 421. getActivity with FLAG_UPDATE_CURRENT
	 * returns the existing PendingIntent or makes a new one, and cancel stops any alarm set with a
	 * matching one.
	 */
	public void cancelMondayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"1");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    /**
     * Same as the Monday cancel, with day digit 2.
     */
    public void cancelTuesdayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"2");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    
    /**
     * Same as the Monday cancel, with day digit 3.
     */
    public void cancelWednesdayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"3");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    
    /**
     * Same as the Monday cancel, with day digit 4.
     */
    public void cancelThursdayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"4");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    
    /**
     * Same as the Monday cancel, with day digit 5.
     */
    public void cancelFridayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"5");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    
    /**
     * Same as the Monday cancel, with day digit 6.
     */
    public void cancelSaturdayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"6");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    
    /**
     * Same as the Monday cancel, with day digit 7.
     */
    public void cancelSundayAlarm(int id) {
    	
    	int identifier = Integer.parseInt(id+"7");
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(newPendingIntent);
    	
    }
    /**
     * Wraps Sunday (7) to Monday (1) and otherwise adds one, so 3 becomes 4. Java passes the int
     * by value, so only the returned number holds the next day.
     */
    public int incrementDayNumber(int dayNumber) {
		
		if (dayNumber == 7)
			dayNumber = 1;
		else
			dayNumber++;
		
		return dayNumber;
	}
	
	/**
	 * Sets a weekly alarm for one weekday (1 = Monday to 7 = Sunday) whose first ring is the next
	 * time that weekday reaches the alarm time. It stores the wait in minutes in that day's field.
	 * The same-day, later-day and earlier-day blocks exclude each other, so exactly one runs.
	 */
	public void setRepeatingAlarmForADay(int dayOfAlarm, int dayOfCurrentTime, int id, int secondsOfDayOfCurrentTime, int alarmSecondsOfDay, int minutesOfDayOfCurrentTime, int alarmMinutesOfDay) {
		// Request code is the alarm id followed by the day number (1 = Monday ... 7 = Sunday)
		int identifier = Integer.parseInt(id + "" + dayOfAlarm);
    	Intent newIntent = new Intent(context, RingAlarm.class);
    	newIntent.putExtra("alarmid", id);
    	
	    AlarmManager manager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		PendingIntent newPendingIntent;
		
		// On the current weekday, the first ring is today if the alarm time is still ahead.
		// Otherwise it is a week away: exactly 7 days at the same second, or the same time on next
		// week's day.
		if (dayOfAlarm == dayOfCurrentTime) {
			
			newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (alarmSecondsOfDay == secondsOfDayOfCurrentTime) {
				
				// At the same second the first ring is 604800 seconds ahead, and the stored wait
				// is 10080 minutes.
				manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400 * 7 * 1000, AlarmManager.INTERVAL_DAY * 7, newPendingIntent);
				if (dayOfAlarm == 1)
					minutesToGoForMondayAlarm = 86400/60 * 7;
				else if (dayOfAlarm == 2)
					minutesToGoForTuesdayAlarm = 86400/60 * 7;
				else if (dayOfAlarm == 3)
					minutesToGoForWednesdayAlarm = 86400/60 * 7;
				else if (dayOfAlarm == 4)
					minutesToGoForThursdayAlarm = 86400/60 * 7;
				else if (dayOfAlarm == 5)
					minutesToGoForFridayAlarm = 86400/60 * 7;
				else if (dayOfAlarm == 6)
					minutesToGoForSaturdayAlarm = 86400/60 * 7;
				else if (dayOfAlarm == 7)
					minutesToGoForSundayAlarm = 86400/60 * 7;
			}
				
			else if (alarmSecondsOfDay > secondsOfDayOfCurrentTime) {
				
				// Example: now 06:45:30 and alarm 07:30 give a first ring 2670 seconds from now
				// and a stored wait of 45 minutes.
				manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ (alarmSecondsOfDay - secondsOfDayOfCurrentTime) * 1000, AlarmManager.INTERVAL_DAY * 7, newPendingIntent);
				
				if (dayOfAlarm == 1)
					minutesToGoForMondayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
				else if (dayOfAlarm == 2)
					minutesToGoForTuesdayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
				else if (dayOfAlarm == 3)
					minutesToGoForWednesdayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
				else if (dayOfAlarm == 4)
					minutesToGoForThursdayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
				else if (dayOfAlarm == 5)
					minutesToGoForFridayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
				else if (dayOfAlarm == 6)
					minutesToGoForSaturdayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
				else if (dayOfAlarm == 7)
					minutesToGoForSundayAlarm = alarmMinutesOfDay - minutesOfDayOfCurrentTime;
			}
				
			else if (alarmSecondsOfDay < secondsOfDayOfCurrentTime) {
				
				// The wait is the rest of today, plus the alarm time, plus six more days. Now
				// 22:00 (79200 s) and alarm 07:00 (25200 s) give 32400 + 518400 = 550800 s, and
				// 1440 - 1320 + 420 + 8640 = 9180 minutes.
				manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ((86400 - secondsOfDayOfCurrentTime + alarmSecondsOfDay) + (60 * 60 * 24 * 6)) * 1000, AlarmManager.INTERVAL_DAY * 7, newPendingIntent);
				
				if (dayOfAlarm == 1)
					minutesToGoForMondayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
				else if (dayOfAlarm == 2)
					minutesToGoForTuesdayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
				else if (dayOfAlarm == 3)
					minutesToGoForWednesdayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
				else if (dayOfAlarm == 4)
					minutesToGoForThursdayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
				else if (dayOfAlarm == 5)
					minutesToGoForFridayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
				else if (dayOfAlarm == 6)
					minutesToGoForSaturdayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
				else if (dayOfAlarm == 7)
					minutesToGoForSundayAlarm = 1440 - minutesOfDayOfCurrentTime + alarmMinutesOfDay + 1440 * 6;
			}
		}
		
		if (dayOfAlarm > dayOfCurrentTime) {
			
			// daysAhead is the number of days ahead. Example: Tuesday (2) at 22:00 (79200 s) with a
			// Thursday (4) alarm at 07:00 (25200 s): daysAhead = 2, giving 7200 + 86400 + 25200 =
			// 118800 s = 1980 minutes.
			int daysAhead = dayOfAlarm - dayOfCurrentTime;
		
			newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// These products are int arithmetic. With daysAhead at most 6, the largest term is 5 *
			// 86400000, which stays below the int limit.
			manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (((86400 - secondsOfDayOfCurrentTime) * 1000) + ((daysAhead-1) * 24 * 60 * 60 * 1000) + (alarmSecondsOfDay * 1000)), AlarmManager.INTERVAL_DAY * 7, newPendingIntent);
			
			// The stored minutes follow the same formula as the trigger seconds, using minutes of
			// day. This is the value the toast compares across days.
			if (dayOfAlarm == 1)
				minutesToGoForMondayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 2)
				minutesToGoForTuesdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 3)
				minutesToGoForWednesdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 4)
				minutesToGoForThursdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 5)
				minutesToGoForFridayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 6)
				minutesToGoForSaturdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 7)
				minutesToGoForSundayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
		}
		if (dayOfAlarm < dayOfCurrentTime) {
			
			// The alarm day is earlier in the week, so the count wraps. Saturday (6) to Monday (1)
			// gives daysAhead = 2.
			int daysAhead = 7 - dayOfCurrentTime + dayOfAlarm;
			
			newPendingIntent = PendingIntent.getActivity(context, identifier, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The same three-part sum as the later-day case, using the wrapped daysAhead, which is
			// again between 1 and 6.
			manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (((86400 - secondsOfDayOfCurrentTime) * 1000) + ((daysAhead -1) * 24 * 60 * 60 * 1000) + (alarmSecondsOfDay * 1000)), AlarmManager.INTERVAL_DAY * 7, newPendingIntent);
			
			if (dayOfAlarm == 1)
				minutesToGoForMondayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 2)
				minutesToGoForTuesdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 3)
				minutesToGoForWednesdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 4)
				minutesToGoForThursdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 5)
				minutesToGoForFridayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 6)
				minutesToGoForSaturdayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
			else if (dayOfAlarm == 7)
				minutesToGoForSundayAlarm = 1440 - minutesOfDayOfCurrentTime + (daysAhead-1)*24*60 + alarmMinutesOfDay;
		}
		
	}
	
	
	/**
	 * Only positive per-day values are collected. Unfilled slots stay 0 and are skipped by the > 0
	 * test, and the result is 0 if no day has a positive value. enableAlarm clears the fields
	 * before it sets the days, so only the days of the alarm it enables count.
	 */
	long findLeastValueOfMinutesToGo() {
		
		// Positive values are packed at the front in Monday-to-Sunday order, and the remaining
		// slots stay 0.
		long[] arr = new long[7];
		int i = 0;
		
		if (minutesToGoForMondayAlarm > 0) {
		 	arr[i] = minutesToGoForMondayAlarm;
			i++;
		}
		if (minutesToGoForTuesdayAlarm > 0) {
			arr[i] = minutesToGoForTuesdayAlarm;
			i++;
		}
		if (minutesToGoForWednesdayAlarm > 0) {
			arr[i] = minutesToGoForWednesdayAlarm;
			i++;
		}
		if (minutesToGoForThursdayAlarm > 0) {
			arr[i] = minutesToGoForThursdayAlarm;
			i++;
		}
		if (minutesToGoForFridayAlarm > 0) {
			arr[i] = minutesToGoForFridayAlarm;
			i++;
		}
		if (minutesToGoForSaturdayAlarm > 0) {
			arr[i] = minutesToGoForSaturdayAlarm;
			i++;
		}
		if (minutesToGoForSundayAlarm > 0) {
			arr[i] = minutesToGoForSundayAlarm;
			i++;
		}
		
		// Example: Monday 540 and Thursday 1980 fill [540, 1980, 0, ...], which gives 540. Because
		// values are packed, a 0 in the first slot means all are 0.
		long value = arr[0];
		for (i = 1; i < arr.length; i++) {
		    if (arr[i] < value && arr[i] > 0) {
		        value = arr[i];
		    }
		}
		
		return value;
	}
	
}
