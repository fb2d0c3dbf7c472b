/*
 * Checks the alarm side of the app: the azan receiver's sound, notification and next alarm, the
 * muted vibration, which sound nextPrayerTime starts at warning and prayer minutes, the order of
 * the computed times, and the parsing of the settings string. Each test puts a '#'-separated
 * setting into the default preferences under "referensi", builds a new calculator to read it, and
 * moves the clock with clockAt. It then inspects the started service intents, notification 33 and
 * the scheduled alarms through Robolectric shadows.
 */
package org.lanlezo.azan.scheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AlertsTest extends HostSetup {
    /**
     * commit writes at once, so the calculator built on the next line reads this setting.
     */
    PrayerTimeCalculator calculator(String setting) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("referensi", setting).commit();
        return new PrayerTimeCalculator(app);
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The action of the sound the app asked SoundPlayer for since the last call, or null. */
    String soundStarted() {
        // getNextStartedService takes the intent off the queue, so each call only sees services
        // started after the previous call.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getAction();
    }

    String alarmTime(Class<?> receiver) {
        // Formats in the default zone, which HostSetup sets, so the result can be compared with
        // hhmm of a calculator time.
        return new SimpleDateFormat("HH:mm").format(new Date(alarmFor(receiver).triggerAtTime));
    }

    @Test
    public void azanAlarmSoundsNotifiesAndIsSetAgain() throws Exception {
        // Launching the activity is what sets the first azan alarm, which the assertion below
        // checks.
        clockAt("2026-12-11 08:00");
        ActivityController<UserInterface> controller = Robolectric.buildActivity(UserInterface.class).setup();
        PrayerTimeCalculator times = new PrayerTimeCalculator(app);
        assertNotNull(alarmFor(AzanUpdater.class));

        // At the asr minute the fired alarm plays "azan", posts the notification and sets the next
        // alarm for maghrib.
        clockAt("2026-12-11 " + hhmm(times.asr));
        fire(AzanUpdater.class);
        assertEquals("azan", soundStarted());
        Notification notification = shadowOf(notifications()).getNotification(33);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("Asar time"));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(UserInterface.class.getName(), opened.getComponent().getClassName());
        assertEquals(hhmm(times.maghrib), alarmTime(AzanUpdater.class));
        assertTrue(alarmFor(AzanUpdater.class).triggerAtTime > System.currentTimeMillis());

        // Resuming the activity removes notification 33.
        controller.pause().resume();
        assertNull(shadowOf(notifications()).getNotification(33));
    }

    @Test
    public void mutedAlarmVibratesUntilStopReceiver() throws Exception {
        clockAt("2026-12-11 08:00");
        // The last field set to 1 mutes the sound, so the alarm vibrates and starts no service.
        PrayerTimeCalculator times = calculator("-6.18#106.83#07:00#12#0#1");
        clockAt("2026-12-11 " + hhmm(times.isha));
        // No activity has been launched here, so no alarm exists to fire, and the broadcast is
        // sent to the receiver directly.
        app.sendBroadcast(new Intent(app, AzanUpdater.class));
        idle();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNull(soundStarted());
        assertNotNull(shadowOf(notifications()).getNotification(33));
        // After isha nextPrayerTime returns 1, that is 00:01. That minute has passed today, so the
        // receiver moves it a day ahead, and formatting shows "00:01".
        assertEquals("00:01", alarmTime(AzanUpdater.class));

        fire(StopVibrateReceiver.class);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void warningsOnlyInWarningModeAndJumatOnlyOnFriday() throws Exception {
        clockAt("2026-12-11 00:00");
        PrayerTimeCalculator plain = calculator("-6.18#106.83#07:00#12#0#0");
        PrayerTimeCalculator warning = calculator("-6.18#106.83#07:00#12#1#0");
        // nextPrayerTime(true) both returns the next event and starts the sound for the current
        // minute. In warning mode the early warning leads to fajrWarning with "jumat", and the
        // plain setting gives fajr and no sound.
        clockAt("2026-12-11 " + hhmm(warning.fajrEarlyWarning));
        assertEquals(warning.fajr, plain.nextPrayerTime(true));
        assertNull(soundStarted());
        assertEquals(warning.fajrWarning, warning.nextPrayerTime(true));
        assertEquals("jumat", soundStarted());
        clockAt("2026-12-11 " + hhmm(warning.fajrWarning));
        assertEquals(warning.fajr, warning.nextPrayerTime(true));
        assertEquals("jumat", soundStarted());
        clockAt("2026-12-11 " + hhmm(warning.fajr));
        assertEquals(warning.sunrise, warning.nextPrayerTime(true));
        assertEquals("subuh", soundStarted());

        // The first test day is a Friday, so its Jumat warning minute plays "jumat". At the same
        // minute one day later nothing plays, and dhuhr is still next.
        clockAt("2026-12-11 " + hhmm(plain.jumatWarning));
        assertEquals(plain.dhuhr, plain.nextPrayerTime(true));
        assertEquals("jumat", soundStarted());
        clockAt("2026-12-12 " + hhmm(plain.jumatWarning));
        assertEquals(plain.dhuhr, plain.nextPrayerTime(true));
        assertNull(soundStarted());
        clockAt("2026-12-12 23:30");
        assertEquals(1, plain.nextPrayerTime(true));
    }

    @Test
    public void timesFallInOrderWithinTheDay() throws Exception {
        // Uses a mid-year day. Jakarta's dhuhr must fall between 11:50 and 12:00, and Makkah's,
        // with zone 03:00, between 12:15 and 12:30.
        clockAt("2026-06-21 12:00");
        PrayerTimeCalculator jakarta = calculator("-6.18#106.83#07:00#12#0#0");
        int[] times = {jakarta.fajr, jakarta.sunrise, jakarta.dhuhr, jakarta.asr, jakarta.maghrib, jakarta.isha};
        for (int i = 1; i < times.length; i++) assertTrue(times[i - 1] < times[i]);
        assertTrue(jakarta.dhuhr >= 1150 && jakarta.dhuhr <= 1200);
        PrayerTimeCalculator makkah = calculator("21.42#39.83#03:00#0#0#0");
        assertTrue(makkah.dhuhr >= 1215 && makkah.dhuhr <= 1230);
        assertTrue(makkah.isha > makkah.maghrib && makkah.isha < 2400);
    }

    @Test
    public void settingsParseDecimalZonesAndRejectBadFields() {
        // Decimal zones are read as hours: 5.5 becomes 05:30, -5.5 becomes -05:30 and 7 becomes
        // 07:00.
        assertEquals("1#2#05:30#0#0#0", calculator("1#2#5.5#0#0#0").loadSettings());
        assertEquals("1#2#-05:30#0#0#0", calculator("1#2#-5.5#0#0#0").loadSettings());
        PrayerTimeCalculator seven = calculator("1#2#7#0#0#0");
        assertEquals("1#2#07:00#0#0#0", seven.loadSettings());

        // A non-numeric latitude or a missing sixth field returns a non-empty message and leaves
        // the stored settings as they were. An empty string means success.
        assertFalse(seven.saveSettings("x#2#07:00#0#0#0").isEmpty());
        assertFalse(seven.saveSettings("1#2#07:00#0#0").isEmpty());
        assertEquals("1#2#07:00#0#0#0", seven.loadSettings());
        assertEquals("", seven.saveSettings("3#4#08:00#0#1#1"));
        assertEquals("3#4#08:00#0#1#1", seven.loadSettings());
    }
}
