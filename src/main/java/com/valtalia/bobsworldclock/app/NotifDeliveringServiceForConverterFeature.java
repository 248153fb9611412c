/*
 * Posts one notification announcing the time zone converter and then stops itself. Both start
 * entry points, the older onStart and onStartCommand, run handleCommand and then stopSelf, and any
 * exception is printed instead of being rethrown. Tapping the notification opens LauncherActivity
 * with the extra "fragmentonfocus" set to 0, and the notification dismisses itself once tapped.
 */
package com.valtalia.bobsworldclock.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.valtalia.bobsworldclockWidget.R;

public class NotifDeliveringServiceForConverterFeature extends Service{

	@Override
	public void onStart(Intent intent, int startId) {
		try { 
			handleCommand(intent, startId);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try { 
			handleCommand(intent, startId);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the system kills the service before it stops, START_STICKY asks for it to be
		// recreated with a null intent; handleCommand never reads its intent, so that restart
		// still works.
		return START_STICKY;
	}
	
	void handleCommand(Intent intent, int startId){
		// Prepare a notification which delivers a message regarding addition of the converter feature
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this);
		Intent intentForConverterNotification = new Intent(this, LauncherActivity.class);
		// Passes 0 under the key "fragmentonfocus" for the launcher activity to read.
		intentForConverterNotification.putExtra("fragmentonfocus", 0);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentForConverterNotification, 0);
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setContentTitle("New Feature in World Clock");
		mBuilder.setContentText("The new Time Zone Converter to make you deal with multiple time zones with ease");
		mBuilder.setContentIntent(pIntent);
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification myNotification = mBuilder.build();
		// The flags are OR'd into the built notification so sound and vibration are added to
		// whatever defaults the builder already set.
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.defaults |= Notification.DEFAULT_VIBRATE;
		
		// Actually delivering the notification
		mNotificationManager.notify(0, myNotification);

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only ever started.
		return null;
	}

}
