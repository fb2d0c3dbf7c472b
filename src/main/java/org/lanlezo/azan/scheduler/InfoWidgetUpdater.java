/*
 * Shows today's six prayer times as text on every placed info widget and keeps them current with a
 * one-shot alarm that is set again on each pass. The widget host's updates and the alarm's own
 * broadcast both end in updateWidget. That method reads the times from a fresh
 * PrayerTimeCalculator, pushes one RemoteViews to all widget ids at once, and sets the alarm for
 * the start of the next minute. Once no widget is placed, it cancels the alarm, and the cycle
 * stops until the host sends another update.
 */
package org.lanlezo.azan.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;

/**
 * Widget with today's six prayer times, redrawn once a minute while one is placed.
 */
public class InfoWidgetUpdater extends AppWidgetProvider {
    /**
     * Builds the text, updates the widgets and sets or cancels the alarm in one pass, so each call
     * must set the next alarm or the minute cycle ends.
     */
    private void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Looks the ids up by this provider's component, so all placed widgets are redrawn and not
        // only the ids a broadcast carries.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, InfoWidgetUpdater.class));
        // Same request code and intent as UserInterface.scheduleWidgetAlarms
        PendingIntent updateIntent = PendingIntent.getBroadcast(context, 98765,
                new Intent(context, InfoWidgetUpdater.class), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (allWidgetIds.length > 0) {
            PrayerTimeCalculator calculator = new PrayerTimeCalculator(context);
            int[] names = {R.string.subuh, R.string.sunrise, R.string.zuhur, R.string.asar, R.string.magrib, R.string.isya};
            // Times are HHmm integers in the same order as the names above, so index i pairs a
            // name with its time.
            int[] times = {calculator.fajr, calculator.sunrise, calculator.dhuhr, calculator.asr, calculator.maghrib, calculator.isha};
            String text = "";
            for (int i = 0; i < times.length; i++) {
                // Splits HHmm into hours and minutes: 1152 gives 11 and 52, printed as "11:52".
                // Locale.US keeps the digits ASCII.
                text += String.format(Locale.US, "%s %02d:%02d\n", context.getString(names[i]), times[i] / 100, times[i] % 100);
            }

            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.info_widget);
            // trim drops the newline left after the last row.
            widgetView.setTextViewText(R.id.infoText, text.trim());
            appWidgetManager.updateAppWidget(allWidgetIds, widgetView);

            // Next minute, zero seconds
            Calendar cal = Calendar.getInstance();
            // Calendar is lenient, so minute + 1 rolls over: at 23:59:40 this becomes 00:00:00 of
            // the next day.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) + 1, 0);
            // RTC does not wake the device, so while it sleeps the redraw waits until it wakes.
            mgr.set(AlarmManager.RTC, cal.getTimeInMillis(), updateIntent);
        } else {
            // Cancelling needs the same request code and intent as the PendingIntent used in set
            // above.
            mgr.cancel(updateIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, the minute alarm's as well as the widget host's, redraws all widgets
        updateWidget(context);
    }
}
