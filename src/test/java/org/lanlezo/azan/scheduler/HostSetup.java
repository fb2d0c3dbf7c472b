/*
 * Sets up the host for each Robolectric test. It gets the application, fixes the default zone to
 * Asia/Jakarta and nulls four static fields so that values cached by one test cannot reach the
 * next. Helpers move the device clock, format HHmm integers, drain the main looper, find the alarm
 * aimed at a receiver class and fire it. Subclasses depend on the zone being set before they parse
 * any clock string.
 */
package org.lanlezo.azan.scheduler;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Plays the host between tests: a fresh device in Jakarta's zone, and the app's statics cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostSetup {
    Application app;

    @Before
    public void freshDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Calendar and SimpleDateFormat use this zone, so it must be set before clockAt parses
        // anything.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        clear(PrayerTimeCalculator.class, "preferences");
        clear(PrayerTimeCalculator.class, "serviceIntent");
        clear(WidgetUpdater.class, "calculator");
        clear(SoundPlayer.class, "mediaPlayer");
    }

    /**
     * Sets a static field to null by reflection. setAccessible lets this reach private fields, and
     * renaming a field makes getDeclaredField throw.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Sets the device clock to a local time "yyyy-MM-dd HH:mm" of the default zone. */
    static void clockAt(String local) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The string is parsed in the default zone, so "12:00" means noon in Jakarta after
        // freshDevice.
        SystemClock.setCurrentTimeMillis(format.parse(local).getTime());
    }

    static String hhmm(int time) {
        // Splits HHmm: 1530 gives "15:30", and 1 gives "00:01".
        return String.format("%02d:%02d", time / 100, time % 100);
    }

    static void idle() {
        // Runs all queued main-looper work, such as broadcasts and posted tasks, without moving
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm whose broadcast goes to the given receiver, or null. */
    ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Matches on the class of the broadcast's component and returns the first alarm that
            // matches.
            if (intent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    void fire(Class<?> receiver) {
        // Assumes such an alarm is scheduled. idle then lets the receiver run.
        shadowOf(alarms()).fireAlarm(alarmFor(receiver));
        idle();
    }
}
