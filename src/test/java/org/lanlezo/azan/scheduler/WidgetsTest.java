/*
 * Robolectric tests for the two home-screen widgets. They check that the clock widget draws a dial
 * and redraws when its update alarm fires, and that a time zone broadcast rewrites the stored
 * offset. They check that the info widget lists today's prayer times, and that neither updater
 * keeps an alarm once no widget exists. Clock, broadcast and alarm helpers come from HostSetup,
 * and views are read through the shadowed widget manager.
 */
package org.lanlezo.azan.scheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetsTest extends HostSetup {
    /**
     * Wraps the app's AppWidgetManager in its Robolectric shadow, which creates widgets and
     * returns the view last pushed to each one.
     */
    ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Asserts the loading text is hidden, meaning a finished render was pushed, then pulls the
     * bitmap shown in the icon view.
     */
    Bitmap dial(int widget) {
        View view = home().getViewFor(widget);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.loadingText).getVisibility());
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    @Test
    public void clockWidgetDrawsDialEachMinuteAndFollowsZoneChange() throws Exception {
        clockAt("2026-12-11 12:00");
        int widget = home().createWidget(WidgetProvider.class, R.layout.azan_widget);
        idle();
        Bitmap first = dial(widget);
        assertEquals(292, first.getWidth());
        assertNotNull(alarmFor(WidgetUpdater.class));

        clockAt("2026-12-11 12:30");
        fire(WidgetUpdater.class);
        // assertNotSame compares identity, so the redraw must push a new Bitmap object.
        assertNotSame(first, dial(widget));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Makassar"));
        Bitmap before = dial(widget);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        // Asia/Makassar is UTC+8, so the offset field in the saved settings becomes 08:00.
        assertEquals("-6.18#106.83#08:00#12#0#0", new PrayerTimeCalculator(app).loadSettings());
        assertNotSame(before, dial(widget));

        // A zone in daylight saving time all year: one hour on top of its standard offset
        TimeZone.setDefault(new SimpleTimeZone(3600000, "Test/Summer", Calendar.JANUARY, 1, 0, 0, SimpleTimeZone.STANDARD_TIME,
                Calendar.DECEMBER, 31, 0, 86400000, SimpleTimeZone.STANDARD_TIME, 3600000));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        // Raw offset of one hour plus one hour of savings gives 02:00, so daylight saving is
        // counted in the offset.
        assertEquals("-6.18#106.83#02:00#12#0#0", new PrayerTimeCalculator(app).loadSettings());
    }

    @Test
    public void infoWidgetShowsTodaysTimesEveryMinute() throws Exception {
        clockAt("2026-12-11 12:00");
        int widget = home().createWidget(InfoWidgetUpdater.class, R.layout.info_widget);
        Robolectric.buildActivity(UserInterface.class).setup().pause();
        fire(InfoWidgetUpdater.class);
        PrayerTimeCalculator times = new PrayerTimeCalculator(app);
        String text = ((TextView) home().getViewFor(widget).findViewById(R.id.infoText)).getText().toString();
        assertEquals("Subuh " + hhmm(times.fajr) + "\nSunrise " + hhmm(times.sunrise) + "\nZuhur " + hhmm(times.dhuhr)
                + "\nAsar " + hhmm(times.asr) + "\nMagrib " + hhmm(times.maghrib) + "\nIsya " + hhmm(times.isha), text);
        // The next info update is scheduled no more than one minute ahead.
        assertTrue(alarmFor(InfoWidgetUpdater.class).triggerAtTime - System.currentTimeMillis() <= 60000);
    }

    @Test
    public void widgetAlarmsStopWithNoWidgetPlaced() throws Exception {
        Robolectric.buildActivity(UserInterface.class).setup().pause();
        fire(InfoWidgetUpdater.class);
        fire(WidgetUpdater.class);
        // With no widget placed, firing each updater leaves no alarm scheduled for it.
        assertNull(alarmFor(InfoWidgetUpdater.class));
        assertNull(alarmFor(WidgetUpdater.class));
    }
}
