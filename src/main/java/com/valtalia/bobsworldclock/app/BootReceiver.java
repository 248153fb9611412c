/*
 * Starts the ResetAllAlarms service on any broadcast it receives; exceptions from startService are
 * printed and dropped.
 */
package com.valtalia.bobsworldclock.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	int numberOfDaysLeft = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			context.startService(new Intent(context, ResetAllAlarms.class));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
