package com.valtalia.bobsworldclock.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.Calendar;

/*
 * 
 * Service that deletes the files inside the SDCard/BobsWorldClock folder and schedules itself to run again a day later.
 */

public class ExternalStorageCleaner extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	public void onStart(Intent intent, int startid){
		
		super.onStart(intent, startid);
		
		 try {			 
			 File bobsFolder = new File(Environment.getExternalStorageDirectory()+ "/BobsWorldClock");
			 if (bobsFolder != null) {
				 
				 File[] files = bobsFolder.listFiles();
				 // listFiles() returns null when the folder does not exist yet
				 if (files != null) {
					 for(int i=0; i<files.length; i++) {
						 files[i].delete();
					 }
				 }
			 }
			 /*
			  * AlarmManager calls for the same service
			  */
			
			 Intent intent1 = new Intent(getApplicationContext(), ExternalStorageCleaner.class);
			 AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			 PendingIntent pendingIntent = null;  
			  // truncates the current time to the full hour (not used for the alarm)
			 Calendar TIME = Calendar.getInstance();  
			 TIME.set(Calendar.MINUTE, 0);    
			 TIME.set(Calendar.SECOND, 0);  
			 TIME.set(Calendar.MILLISECOND, 0);  
			 if (pendingIntent == null) {
				 pendingIntent = PendingIntent.getService(this, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
			 }
			 
			 manager.set(AlarmManager.RTC, System.currentTimeMillis() + 86400000, pendingIntent); //24 hours
			 
			 /*
			  * AlarmManager call ends here.
			  */
			 stopSelf();	
			 
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
