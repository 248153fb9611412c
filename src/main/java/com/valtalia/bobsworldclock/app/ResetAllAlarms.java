package com.valtalia.bobsworldclock.app;

import java.util.ArrayList;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BootReceiver: sets every active alarm again, with the same request codes, extra and rules
 * as switching it on from the alarm list, then stops.
 */
public class ResetAllAlarms extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmDBHandler dbHandler = new AlarmDBHandler(this);
		int count = dbHandler.getAlarmsCount();
		for (int i = 0; i < count; i++) {
			AnAlarmSetByUser alarm = dbHandler.getRecord(i + 1);
			// 0 means on. A new adapter for each alarm, since enableAlarm keeps its minutes in fields.
			if (alarm != null && alarm.getAlarmOnOffStatus() == 0) {
				new AlarmListAdapter(this, new ArrayList<AnAlarmSetByUser>()).enableAlarm(i);
			}
		}
		dbHandler.close();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
