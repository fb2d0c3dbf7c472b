/*
 * Checks the main activity: the schedule tab's text and highlight, tab switching, editing settings
 * with Apply and Cancel, normalising the GMT field, searching location through LocationManager,
 * and the sound button that starts SoundPlayer. Every test launches the activity at noon on a
 * Friday in Jakarta with default settings. The helpers read and set views, pick spinner rows and
 * load the saved settings string. Some steps idle the looper for a set time because the screen
 * updates through posted, delayed work.
 */
package org.lanlezo.azan.scheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.time.Duration;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class UserInterfaceTest extends HostSetup {
    ActivityController<UserInterface> controller;
    UserInterface ui;

    @Before
    public void launch() throws Exception {
        clockAt("2026-12-11 12:00");
        controller = Robolectric.buildActivity(UserInterface.class).setup();
        ui = controller.get();
        idle();
    }

    String text(int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return ui.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A tap, then the frame that the screen draws after it. */
    void tap(int id) {
        ui.findViewById(id).performClick();
        // Advancing 100 ms lets delayed view work run after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a city from the list: the spinner tells its listener once it is laid out again. */
    void pick(int position) {
        ((Spinner) ui.findViewById(R.id.locationSpinner)).setSelection(position, false);
        // Passing false skips the animation. idle delivers the selection callback.
        idle();
    }

    void type(int id, String value) {
        ((EditText) ui.findViewById(id)).setText(value);
    }

    String saved() {
        // A new calculator reads the stored '#'-separated settings.
        return new PrayerTimeCalculator(app).loadSettings();
    }

    @Test
    public void scheduleShowsTodaysTimesAndTicks() {
        // The date line is in Indonesian and ends with the time.
        assertTrue(text(R.id.textDateTime).startsWith("Jumat, 11 Desember 2026"));
        assertTrue(text(R.id.textDateTime).endsWith("12:00"));
        int[] ids = {R.id.textSubuh, R.id.textSunrise, R.id.textZuhur, R.id.textAsar, R.id.textMagrib, R.id.textIsya};
        for (int i = 1; i < ids.length; i++) {
            assertTrue(text(ids[i - 1]).compareTo(text(ids[i])) < 0);
        }
        int hilite = ui.getResources().getColor(R.color.textHilite);
        // At noon dhuhr has passed and asr has not, so Zuhur's label and time use the highlight
        // color and Asar's do not.
        assertEquals(hilite, ((TextView) ui.findViewById(R.id.textZuhur)).getCurrentTextColor());
        assertEquals(hilite, ((TextView) ui.findViewById(R.id.labelZuhur)).getCurrentTextColor());
        assertNotEquals(hilite, ((TextView) ui.findViewById(R.id.textAsar)).getCurrentTextColor());
        // The countdown names the next prayer, asr, with singular or plural units.
        assertTrue(text(R.id.textToTime).matches("\\d hours? \\d+ minutes? to Asar"));
        assertEquals("Jakarta\n-6.18°, 106.83°\nUTC+07:00", text(R.id.textLokasi));

        // After 61 seconds the clock line has ticked to the next minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(R.id.textDateTime).endsWith("12:01"));
    }

    @Test
    public void tabsShowOneLayoutEach() {
        ui.findViewById(R.id.tabAbout).performClick();
        assertTrue(shown(R.id.about));
        assertFalse(shown(R.id.schedule));
        // The About tab loads the bundled page into the WebView.
        assertEquals("file:///android_asset/about.htm", shadowOf((android.webkit.WebView) ui.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(R.id.tabSettings);
        assertTrue(shown(R.id.settings));
        assertFalse(shown(R.id.about));
        ui.findViewById(R.id.tabSchedule).performClick();
        assertTrue(shown(R.id.schedule));
        assertFalse(shown(R.id.settings));
    }

    @Test
    public void pickedCityIsAppliedAndCancelRestoresSaved() {
        tap(R.id.tabSettings);
        // Apply and Cancel stay hidden until a field changes. Cancel then restores the saved value
        // and hides them again.
        assertFalse(shown(R.id.imageApply));
        assertFalse(shown(R.id.imageCancel));
        type(R.id.editLatitude, "-6.2");
        assertTrue(shown(R.id.imageApply));
        assertTrue(shown(R.id.imageCancel));
        tap(R.id.imageCancel);
        assertEquals("-6.18", text(R.id.editLatitude));
        assertFalse(shown(R.id.imageApply));

        // Picking row 4 fills Bandung's coordinates and zone.
        pick(4);
        assertEquals("-6.92", text(R.id.editLatitude));
        assertEquals("107.62", text(R.id.editLongitude));
        assertEquals("07:00", text(R.id.editGmt));
        tap(R.id.checkBeforeSubuh);
        tap(R.id.checkMuteSound);
        tap(R.id.imageApply);
        // The saved fields are latitude, longitude, zone, city row, the before-subuh flag and the
        // mute flag.
        assertEquals("-6.92#107.62#07:00#4#1#1", saved());
        assertTrue(text(R.id.textLokasi).startsWith("Bandung\n-6.92°, 107.62°"));
        assertFalse(shown(R.id.imageApply));
    }

    @Test
    public void applyNormalisesGmtAndRejectsBadField() {
        // Each pair is input and expected result. Empty input falls back to 07:00, 31:75 is capped
        // at 23:59, -0:00 loses its sign, and -3 becomes -03:00.
        String[][] cases = {{"", "07:00"}, {"+5:30", "05:30"}, {"31:75", "23:59"}, {"-0:00", "00:00"},
                            {"-3", "-03:00"}, {"7:5:9", "07:59"}};
        for (String[] gmt : cases) {
            type(R.id.editGmt, gmt[0]);
            ui.findViewById(R.id.imageApply).performClick();
            assertEquals(gmt[1], text(R.id.editGmt));
            // The normalised zone is stored as its own '#'-separated field.
            assertTrue(saved().contains("#" + gmt[1] + "#"));
        }
        String before = saved();
        type(R.id.editLatitude, "");
        // Resetting first means the toast checked below comes from this Apply.
        ShadowToast.reset();
        ui.findViewById(R.id.imageApply).performClick();
        assertNotEquals("Success apply new settings", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowToast.getLatestToast());
        // An empty latitude is refused with a toast, and the stored settings stay the same.
        assertEquals(before, saved());
    }

    @Test
    public void locationSearchFillsFirstFix() {
        tap(R.id.tabSettings);
        // Search shows the busy icon and moves the spinner to row 1.
        tap(R.id.imageSearch);
        assertTrue(shown(R.id.imageBusy));
        assertEquals(1, ((Spinner) ui.findViewById(R.id.locationSpinner)).getSelectedItemPosition());
        LocationManager manager = (LocationManager) ui.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-7.25);
        fix.setLongitude(112.75);
        // The fix is applied under an Arabic default locale, yet the fields show ASCII digits with
        // three decimals.
        Locale.setDefault(new Locale("ar"));
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals("-7.250", text(R.id.editLatitude));
        assertEquals("112.750", text(R.id.editLongitude));
        // Once the fix arrives, the search icon returns and Apply shows, because the fields
        // changed.
        assertTrue(shown(R.id.imageSearch));
        assertTrue(shown(R.id.imageApply));
        tap(R.id.imageSearch);
        assertTrue(shown(R.id.imageBusy));

        // Pausing removes every location listener.
        controller.pause();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void searchWithNoProviderRestoresSaved() {
        LocationManager manager = (LocationManager) ui.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled, picking row 1 shows a "Please turn on" toast. The fields then revert
        // to the saved values and the spinner goes back to row 12.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(R.id.tabSettings);
        type(R.id.editLatitude, "1");
        pick(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please turn on"));
        assertEquals("-6.18", text(R.id.editLatitude));
        assertEquals(12, ((Spinner) ui.findViewById(R.id.locationSpinner)).getSelectedItemPosition());
        assertTrue(shown(R.id.imageSearch));
    }

    @Test
    public void playerPlaysJumatUntilTappedAgainOrDone() {
        // Registers one second of media for the jumat sound so the shadow player can play and
        // complete it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.jumat),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A tap swaps the play icon for the stop icon. Tapping stop brings the play icon back.
        ui.findViewById(R.id.playerImage).performClick();
        runService();
        assertTrue(shown(R.id.playerImage2));
        assertFalse(shown(R.id.playerImage));
        ui.findViewById(R.id.playerImage2).performClick();
        runService();
        assertTrue(shown(R.id.playerImage));

        ui.findViewById(R.id.playerImage).performClick();
        runService();
        assertTrue(SoundPlayer.isPlaying());
        // Two seconds pass the one-second sound, so playback completes, the player is released and
        // the play icon returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(SoundPlayer.isPlaying());
        assertTrue(shown(R.id.playerImage));
    }

    private void runService() {
        // The tap only queues a start, so the service is built from that intent and runs
        // onStartCommand. The 600 ms then lets the screen's delayed checks run.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SoundPlayer.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
