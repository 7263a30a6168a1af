/*
 * Runs the whole app once under Robolectric and records what it shows. Nothing is asserted; the
 * test fails only by an exception, for example a missing view, a null launch intent or an unknown
 * tab tag.
 */
package de.drasabex.mrrecord.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric is the Android host. The stand-in server runs and
 * the API setting points at it; the launcher intent from the manifest starts the application
 * class and MainActivity, then the screen is printed and drawn to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static StandInServer server;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Port 0 picks any free port unless the standin.port system property names one; the
        // station data comes from the JSON file under stubs.
        server = new StandInServer(Integer.getInteger("standin.port", 0), new File("stubs/standin/stations.json"));
        server.start();
        // Set in the class setup, before the test builds the activity, so the value is in place
        // when the app starts.
        System.setProperty("mrrecorder.api", server.getBase() + "/mrrecorder/api/");
        System.out.println("Stand-in radio and API on " + server.getBase());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the manifest's launcher entry, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Ten rounds of 100 ms on the paused main looper, each followed by 100 ms of real sleep,
        // give queued main-thread work and the app's own threads about a second to settle.
        for (int i = 0; i < 10; i++) {
            shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("Application: " + context.getClass().getName() + ", activity: " + activity.getClass().getName());
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        for (String tag : new String[]{"stationlist_tab_id", "player_tab_id", "records_tab_id"}) {
            // Each tab's indicator view is looked up by its tag, and the android.R.id.title
            // TextView inside it is printed.
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
            System.out.println("Tab: " + ((TextView) indicator.findViewById(android.R.id.title)).getText());
        }
        System.out.println("Current tab: " + tabs.getCurrentTabTag());
        ListView favourites = (ListView) activity.findViewById(R.id.fragment_stationlist_list);
        for (int i = 0; i < favourites.getAdapter().getCount(); i++) {
            System.out.println("Favourite: " + favourites.getAdapter().getItem(i));
        }
        System.out.println("Player: " + ((TextView) activity.findViewById(R.id.fragment_player_header)).getText()
                + " | station: " + ((TextView) activity.findViewById(R.id.fragment_player_station_name)).getText()
                + " | button: " + ((TextView) activity.findViewById(R.id.fragment_player_stream_stop_button)).getText());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode lets the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/app-start.png");
    }
}
