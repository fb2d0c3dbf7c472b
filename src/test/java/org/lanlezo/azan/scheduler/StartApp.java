/*
 * Starts the app as a launcher would and records what it shows, without asserting. The system
 * property "start" chooses the notes screen, the widgets, or the main screen by default. For a
 * screen, it prints the rows or labels and saves a PNG of the whole window under target/. For
 * widgets, it saves the clock widget's icon and prints the info widget's text. It does not extend
 * HostSetup, so it runs in the machine's zone with the real current time.
 */
package org.lanlezo.azan.scheduler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the device and the launcher (or home screen) and shows what the app shows.
 * mvn -q test -Dtest=StartApp [-Dstart=NotesUI|widgets]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sets the device clock to the real time so the screen shows now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String start = System.getProperty("start", "UserInterface");
        if (start.equals("widgets")) {
            startWidgets();
            return;
        }
        Class<? extends Activity> type = start.equals("NotesUI") ? NotesUI.class : UserInterface.class;
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Lets two seconds of posted work run so delayed updates appear before capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (activity instanceof NotesUI) {
            ListView list = activity.findViewById(R.id.listNotes);
            for (int i = 0; i < list.getCount(); i++) System.out.println("row " + i + ": " + list.getItemAtPosition(i));
        } else {
            // Labels and times are listed in screen order, from the date line to the location.
            int[] ids = {R.id.textDateTime, R.id.labelSubuh, R.id.textSubuh, R.id.labelSunrise, R.id.textSunrise,
                R.id.labelZuhur, R.id.textZuhur, R.id.labelAsar, R.id.textAsar, R.id.labelMagrib, R.id.textMagrib,
                R.id.labelIsya, R.id.textIsya, R.id.textToTime, R.id.textLokasi};
            for (int id : ids) System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // Sizes the bitmap from the laid-out decor view, so the picture matches the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view tree into the bitmap. Native graphics mode makes this produce real
        // pixels.
        root.draw(new Canvas(bitmap));
        save(bitmap, "target/" + start + ".png");
    }

    private void startWidgets() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Places one widget of each provider. idle then lets their update broadcasts run.
        int clock = widgets.createWidget(WidgetProvider.class, R.layout.azan_widget);
        int info = widgets.createWidget(InfoWidgetUpdater.class, R.layout.info_widget);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = widgets.getViewFor(clock).findViewById(R.id.icon);
        // Expects the icon's drawable to be a BitmapDrawable and saves its bitmap.
        save(((BitmapDrawable) icon.getDrawable()).getBitmap(), "target/widget.png");
        System.out.println(((TextView) widgets.getViewFor(info).findViewById(R.id.infoText)).getText());
    }

    /**
     * Writes the bitmap as PNG at full quality. The path is relative to the working directory, and
     * the stream is closed on exit.
     */
    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
