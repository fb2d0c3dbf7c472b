package org.lanlezo.azan.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetUpdater extends BroadcastReceiver {
    private static final String[] dayNames = {"Ahad", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
    private static final String[] prayerNames = {"Subuh", "Sunrise", "Zuhur", "Asar", "Magrib", "Isya"};
    private static final String[] monthNames = {"Januari", "Februari", "Maret", "April", "Mei", "Juni",
                                           "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

    /**
     * Shared across broadcasts so the calculator and its cached prayer times survive between
     * updates while the process lives.
     */
    private static PrayerTimeCalculator calculator;
    /**
     * Set on each broadcast before the redraw; only a time zone change broadcast makes the next
     * drawing refresh the calculator's time zone.
     */
    private static boolean timeZoneChanged;

    /**
     * Sweep from start to end going clockwise on the dial, in the range 0 to 360 exclusive; for
     * example 350 to 10 gives 20, not -340.
     */
    private static float clockwiseDelta(float startAngle, float endAngle) {
        float delta = endAngle - startAngle;
        if (delta < 0)
            delta = delta + 360;
        return delta;
    }

    /**
     * Maps a 24 hour clock time onto the 12 hour dial in canvas degrees, where 0 points at three
     * o'clock; 12 o'clock gives 270, and 15:30 gives 3*30 - 90 + 15 = 15.
     */
    private static float timeToAngle(int hour, int minute) {
        float tmpHour = hour;
        // Hour 12 is kept as 12, so it lands at 270, the same place as hour 0, which gives -90.
        if (tmpHour > 12)
            tmpHour = tmpHour - 12;
        return tmpHour * 30 - 90 + minute/2f;
    }

    private void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The same request code and intent back both the tap action and the minute alarm, so
        // cancel in the else branch matches the alarm set below.
        int requestCode = 9876;

        PendingIntent clickIntent = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, WidgetUpdater.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (allWidgetIds.length > 0) {
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.azan_widget);
            widgetView.setOnClickPendingIntent(R.id.icon, clickIntent);

            widgetView.setImageViewBitmap(R.id.icon, createWidgetBitmap(context));

            widgetView.setViewVisibility(R.id.loadingText, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.icon, View.VISIBLE);
            appWidgetManager.updateAppWidget(allWidgetIds, widgetView);

            // set the widget to update next time there is a minute change.
            Calendar timeForWidgetUpdate = Calendar.getInstance();
            // Seconds go to zero and the minute goes up by one, so the alarm fires at the next
            // minute boundary; Calendar rolls minute 60 over into the next hour or day.
            timeForWidgetUpdate.set(timeForWidgetUpdate.get(Calendar.YEAR),
                    timeForWidgetUpdate.get(Calendar.MONTH),
                    timeForWidgetUpdate.get(Calendar.DAY_OF_MONTH),
                    timeForWidgetUpdate.get(Calendar.HOUR_OF_DAY),
                    timeForWidgetUpdate.get(Calendar.MINUTE) + 1,
                    0);
            // RTC does not wake the device, so while it sleeps the update waits until it wakes.
            mgr.set(AlarmManager.RTC, timeForWidgetUpdate.getTimeInMillis(), clickIntent);
        } else {
            // With no widget placed, the pending minute alarm is cancelled so the redraws stop.
            mgr.cancel(clickIntent);
        }
    }

    private static Bitmap createWidgetBitmap(Context context) {
        if (calculator == null)
            calculator = new PrayerTimeCalculator(context);
        // The time zone is refreshed before recalculation, so the new offset is already in the
        // times computed below.
        if (timeZoneChanged)
            calculator.refreshTimezone();
        calculator.recalculate();

        // Square bitmap of 292 pixels, four times the 73 unit layout scale used by the widths
        // below.
        int w = 73 * 4;
        int h = 73 * 4;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        float ringWidth = 20.44f;
        float ringMargin = 45.260002f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);


        //Transparent background
        paint.setColor(0x3000000);
        c.drawArc(new RectF(1, 1, w - 1, h - 1),  0, 360, false, paint);

        paint.setStyle(Paint.Style.STROKE);

        // Background ring
        paint.setStrokeWidth(ringWidth);
        paint.setColor(0x40FFFFFF);
        RectF shadowArc = new RectF(ringMargin, ringMargin,
                w - ringMargin, h - ringMargin);
        // The shadow is drawn only for the wider translucent pass; it is cleared before the
        // narrower opaque pass draws over it.
        paint.setShadowLayer(2, 0, 0, 0x3000000);
        c.drawArc(shadowArc, 0, 360, false, paint);
        paint.clearShadowLayer();

        paint.setStrokeWidth(ringWidth - 3f);
        paint.setColor(0xe5ffffff);
        c.drawArc(shadowArc, 0, 360, false, paint);

        Time now = new Time();
        now.setToNow();

        // Draw minute arc
        float angle = now.minute * 6;
        float angleOffset = -90;

        float startAngle = angleOffset + angle;
        float handWidth = ringWidth * 3.57f;  // so 20.44f width is 73
        float arcMargin = ringMargin * 2.16f;

        paint.setColor(0x40FFFFFF);
        paint.setStrokeWidth(handWidth);

        shadowArc = new RectF(arcMargin, arcMargin,
                w - arcMargin, h - arcMargin);
        paint.setShadowLayer(2.7f, 0, 0, 0x40000000);
        c.drawArc(shadowArc, startAngle - 5f, 10f, false, paint);

        paint.clearShadowLayer();
        paint.setColor(0xe5ffffff);
        paint.setStrokeWidth(handWidth - 4f);
        c.drawArc(shadowArc, startAngle - 4f, 8f, false, paint);

        // Draw the hour arc
        angle = timeToAngle(now.hour, now.minute);

        // The hour hand is 60 percent as thick as the minute hand and sits on a ring 15 percent
        // further in.
        handWidth = handWidth * .6f;
        arcMargin = arcMargin * 1.15f;

        paint.setColor(0x40FFFFFF);
        paint.setStrokeWidth(handWidth);

        shadowArc = new RectF(arcMargin, arcMargin,
                              w - arcMargin, h - arcMargin);
        paint.setShadowLayer(2.7f, 0, 0, 0x40000000);
        c.drawArc(shadowArc, angle - 5f, 10f, false, paint);

        paint.clearShadowLayer();
        paint.setColor(0xe5ffffff);
        paint.setStrokeWidth(handWidth - 4);
        c.drawArc(shadowArc, angle - 4f, 8f, false, paint);

        // Highlight the current prayer period and the part of it already passed
        paint.setStrokeWidth(ringWidth - 3f);
        shadowArc = new RectF(ringMargin, ringMargin,
                w - ringMargin, h - ringMargin);

        paint.setColor(0x90f3dd1c);
        // Prayer times are stored as HHmm integers, so /100 gives the hour and %100 the minute;
        // 1745 becomes 17:45.
        float fajrAngle = timeToAngle(calculator.fajr/100, calculator.fajr%100);
        float sunriseAngle = timeToAngle(calculator.sunrise/100, calculator.sunrise%100);
        float dhuhrAngle = timeToAngle(calculator.dhuhr/100, calculator.dhuhr%100);
        float asrAngle = timeToAngle(calculator.asr/100, calculator.asr%100);
        float maghribAngle = timeToAngle(calculator.maghrib/100, calculator.maghrib%100);
        float ishaAngle = timeToAngle(calculator.isha/100, calculator.isha%100);
        float remainingSweep = 0;
        int prayerIdx = 0;

        int nowHHmm = now.hour * 100 + now.minute;
        // The isha period runs from isha round past midnight to fajr, so any time outside
        // fajr..isha falls into the else branch.
        if (nowHHmm >= calculator.fajr && nowHHmm < calculator.isha) {
            if (nowHHmm < calculator.sunrise) {
                prayerIdx = 0;
                c.drawArc(shadowArc, fajrAngle, clockwiseDelta(fajrAngle, sunriseAngle), false, paint);
                // The green arc starts at the hour hand and runs to the end of the current period.
                remainingSweep = clockwiseDelta(angle, sunriseAngle);
            } else if (nowHHmm < calculator.dhuhr) {
                prayerIdx = 1;
                c.drawArc(shadowArc, sunriseAngle, clockwiseDelta(sunriseAngle, dhuhrAngle), false, paint);
                remainingSweep = clockwiseDelta(angle, dhuhrAngle);
            } else if (nowHHmm < calculator.asr) {
                prayerIdx = 2;
                c.drawArc(shadowArc, dhuhrAngle, clockwiseDelta(dhuhrAngle, asrAngle), false, paint);
                remainingSweep = clockwiseDelta(angle, asrAngle);
            } else if (nowHHmm < calculator.maghrib) {
                prayerIdx = 3;
                c.drawArc(shadowArc, asrAngle, clockwiseDelta(asrAngle, maghribAngle), false, paint);
                remainingSweep = clockwiseDelta(angle, maghribAngle);
            } else if (nowHHmm < calculator.isha) {
                prayerIdx = 4;
                c.drawArc(shadowArc, maghribAngle, clockwiseDelta(maghribAngle, ishaAngle), false, paint);
                remainingSweep = clockwiseDelta(angle, ishaAngle);
            }
        } else {
            prayerIdx = 5;
            c.drawArc(shadowArc, ishaAngle, clockwiseDelta(ishaAngle, fajrAngle), false, paint);
            remainingSweep = clockwiseDelta(angle, fajrAngle);
        }

        paint.setColor(0xb030d020);
        // angle still holds the hour hand position computed above.
        c.drawArc(shadowArc, angle, remainingSweep, false, paint);

        // Paint the weekday text

        // We need to draw the text on opposite directions depending on whether it is on the top or
        // bottom half of the clock.
        int weekDay = now.weekDay ;
        String dayOrNight = "Hari";
        // Before fajr the label reads night. After maghrib it also reads night, and the day name
        // moves on to the next day, because the evening counts as the start of the following day.
        if (nowHHmm < calculator.fajr) {
            dayOrNight = "Malam";
        } else if (nowHHmm >= calculator.maghrib) {
            dayOrNight = "Malam";
            weekDay++;
            // Wraps Saturday (6) round to Sunday (0), so the value always stays a valid dayNames
            // index.
            if (weekDay > Time.SATURDAY) weekDay = Time.SUNDAY;
        }
        float textHeight = 29.2f;
        float rightWeekDayOffset = .91f * textHeight;
        paint.setTextSize(textHeight);
        paint.setStrokeWidth(0.1f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setSubpixelText(true);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0xe5ffffff);

        RectF datePathRect =
            new RectF(rightWeekDayOffset, rightWeekDayOffset, w - rightWeekDayOffset, h - rightWeekDayOffset);
        Path datePath = new Path();
        // The path starts at the bottom (89 degrees) and runs clockwise, so the prayer and day
        // text reads along the top half.
        datePath.addArc(datePathRect, 89, 359);
        paint.setShadowLayer(2, 0, 0, 0x90000000);
        String outText = prayerNames[prayerIdx] + " " + dayOrNight + " " + dayNames[weekDay];
        c.drawTextOnPath(outText, datePath, 0, 0, paint);
        paint.clearShadowLayer();

        datePath = new Path();
        // The path runs counterclockwise from the top, so the date reads upright along the bottom
        // half; the vertical offset of ringWidth keeps it clear of the ring.
        datePath.addArc(datePathRect, 269, -359);

        // Draw the date on the bottom half of the clock.
        paint.setShadowLayer(2, 0, 0, 0x90000000);
        outText = dayNames[now.weekDay] + " " + now.monthDay + " " +
                monthNames[now.month] + " " + now.year;
        c.drawTextOnPath(outText, datePath, 0, ringWidth, paint);
        paint.clearShadowLayer();

        return bitmap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action, such as the widget's own tap and minute alarm, must not
        // trigger a time zone refresh.
        if (intent.getAction() == null)
            timeZoneChanged = false;
        else
            timeZoneChanged = intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED);
        updateWidget(context);
    }
}
