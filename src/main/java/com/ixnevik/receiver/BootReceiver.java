/*
 * Schedules a repeating wake-up alarm that broadcasts to CounterReceiver hourly, on any broadcast
 * it receives.
 */
package com.ixnevik.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		/*
		 * Setting the alarm here
		 */
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentToBeFired = new Intent(context, CounterReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentToBeFired, 0);

		// The first trigger, read as RTC_WAKEUP wall-clock time, is one hour after the epoch and
		// long past, so the alarm fires at once and then hourly.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, alarmIntent); // 1 hr.
	}
}
