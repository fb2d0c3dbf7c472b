package org.lanlezo.azan.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Fired by the azan alarm: sounds or vibrates and notifies at an event's minute, then sets the
 * alarm again for the next event.
 */
public class AzanUpdater extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns the next event as HHmm; 1 after isha, that is 00:01 tomorrow
		int nextTime = new PrayerTimeCalculator(context).nextPrayerTime(true);

		// Same request code and intent as UserInterface.scheduleAzanAlarm, so this replaces it
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 98789,
				new Intent(context, AzanUpdater.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// The target is built on today's date from `now`; `cal` is a separate instance, so the
		// comparison below still has the current instant.
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
				nextTime / 100, nextTime % 100, 0);
		// Seconds and milliseconds are zero, so the alarm lands on the start of the minute.
		cal.set(Calendar.MILLISECOND, 0);
		// At 19:30 after isha, nextTime is 1, and 00:01 today has already passed, so the alarm
		// moves to 00:01 tomorrow. A time equal to now also moves a day.
		if (!cal.after(now)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
}
