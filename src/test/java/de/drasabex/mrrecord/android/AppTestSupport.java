/*
 * Base class for the app's Robolectric tests. The class setup ensures one StandInServer per JVM
 * and the after-each step clears the statics that the sandbox carries over. In between, helpers
 * launch MainActivity from the manifest, run the main looper, read views and dialogs, and poll
 * conditions. registerLocalPlayer and playLocalStream make Robolectric's MediaPlayer accept the
 * player thread's local URLs and drain the stream from them, so titles keep flowing during a test.
 */
package de.drasabex.mrrecord.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.SleepTimer;
import de.drasabex.mrrecord.android.data.StationUpdater;
import de.drasabex.mrrecord.android.data.UrlListItem;
import de.drasabex.mrrecord.android.player.HappyPlayerThread;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (launcher intent from the manifest) with the stand-in server of
 * stubs/ running, and plays the host's parts that Robolectric leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Base URL of the server, shared through the standin.base system property; tests build stream
     * URLs from it, such as standIn + "/stream".
     */
    protected static String standIn;

    // the last launch(), e.g. to pause and resume it
    protected static ActivityController<? extends Activity> main;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = System.getProperty("standin.base");
        // A server started by an earlier test class in the same JVM is reused because the property
        // survives; only the first class starts one on a free port.
        if (standIn == null) {
            StandInServer server = new StandInServer(0, new File("stubs/standin/stations.json"));
            server.start();
            standIn = server.getBase();
            System.setProperty("standin.base", standIn);
            System.setProperty("mrrecorder.api", standIn + "/mrrecorder/api/");
        }
    }

    /**
     * The sandbox keeps static fields from one test to the next: stop the player, let the app's
     * threads and catalogue update end (they save DataAccess into the next test's record folder)
     * and forget the loaded settings.
     */
    @After
    public void resetStatics() throws Exception {
        // Order matters. The player is shut down and joined for up to 5 s before its static is
        // cleared, and the sleep timer is zeroed. Background threads are then waited for, and only
        // after that is the DataAccess singleton dropped, so the next test gets a fresh one.
        HappyPlayerThread player = player();
        if (player != null) {
            player.shutdown();
            player.join(5000);
            staticField(MainActivity.class, "player").set(null, null);
        }
        ((SleepTimer) staticField(MainActivity.class, "sleepTimer").get(null)).setDuration(0);
        // Up to 200 rounds of 50 ms, about 10 s. The loop ends once no app thread is left and
        // StationUpdater has logged one of its three end messages; running out of time does not
        // fail the test.
        for (int i = 0; i < 200 && (appThreadRunning() || !updaterLogged("Successfully updated station list.",
                "Stations up-to-date.", "Could not get stations from api.")); i++) {
            Thread.sleep(50);
        }
        staticField(DataAccess.class, "instance").set(null, null);
    }

    protected static boolean updaterLogged(String... messages) {
        // True when any entry under the tag StationUpdater's class name equals one of the given
        // messages exactly.
        return ShadowLog.getLogsForTag(StationUpdater.class.getName()).stream().anyMatch(item -> Arrays.asList(messages).contains(item.msg));
    }

    private static boolean appThreadRunning() {
        // A thread counts as the app's when it is not the caller, is not a daemon and has a frame
        // in a de.drasabex class; daemon readers such as playLocalStream's are therefore ignored.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                && !thread.getKey().isDaemon() && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("de.drasabex.")));
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static HappyPlayerThread player() throws Exception {
        return (HappyPlayerThread) staticField(MainActivity.class, "player").get(null);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        // Idles first so a dialog fragment shown by the previous step is committed and can be
        // found by its tag; an unknown tag throws NullPointerException.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Adds a favourite pointing at the stand-in, launches the app and taps it; with read, the
     * device's player reads the stream and the first title is awaited.
     */
    protected static MainActivity playFavourite(String name, boolean read) throws Exception {
        // Added before launch, so the list shows it at position 0 when the page is built; this
        // relies on no other favourite being stored.
        data().addUrl(new UrlListItem(standIn + "/stream", name));
        MainActivity activity = launch();
        // Registered before the tap so ShadowMediaPlayer knows the player's local URL whenever it
        // is prepared.
        registerLocalPlayer();
        if (read) {
            playLocalStream();
        }
        ListView list = (ListView) activity.findViewById(R.id.fragment_stationlist_list);
        // A freshly made row view is passed so the list's OnItemClickListener fires as a tap on
        // the first item would make it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Without read nothing drains the local stream, so the wait is only for the rec button to
        // become enabled.
        waitFor(() -> read ? playing(activity) : activity.findViewById(R.id.fragment_player_recorder_button_rec).isEnabled());
        return activity;
    }

    /** The player's page shows a title of the stand-in and the rec button can be pressed. */
    protected static boolean playing(Activity activity) {
        return activity.findViewById(R.id.fragment_player_recorder_button_rec).isEnabled()
                && text(activity, R.id.fragment_player_song_name).startsWith("Stand-in Song");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DataAccess data() {
        return DataAccess.getInstance(context());
    }

    protected static MainActivity launch() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible; the controller is kept in
        // main for later lifecycle steps.
        main = Robolectric.buildActivity(launcher, launch).setup();
        idle();
        return (MainActivity) main.get();
    }

    /** Runs the activity that the given one started last. */
    protected static Activity runStarted(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Takes the next intent from the shadow's queue of started activities; if none was
        // started, the null intent throws NullPointerException.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    protected static void idle() {
        // Runs only the tasks that are already due on the paused main looper and does not move its
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 tries 50 ms apart give about ten seconds; the condition is checked after each idle,
        // so main-thread updates posted by app threads are seen.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Condition not reached in time.");
    }

    /**
     * The device's media player: Robolectric's MediaPlayer fetches nothing, so the local URLs that
     * the player thread serves are registered, and a reader takes the stream from the local port.
     */
    protected static void registerLocalPlayer() {
        // Every port from 23188 to 23247 gets a one-hour media entry, so ShadowMediaPlayer knows
        // whichever of them the player thread picks.
        for (int port = 23188; port < 23248; port++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + port + "/"),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    protected static void playLocalStream() {
        registerLocalPlayer();
        Thread reader = new Thread() {
            @Override
            public void run() {
                // Up to 100 sweeps over the ports, 100 ms apart. The first port that answers is
                // read to its end, and then the thread returns.
                for (int i = 0; i < 100; i++) {
                    for (int port = 23188; port < 23248; port++) {
                        InputStream in;
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
                            connection.setConnectTimeout(200);
                            in = connection.getInputStream();
                        } catch (Exception e) {
                            continue; // not listening yet
                        }
                        try {
                            byte[] buffer = new byte[4096];
                            while (in.read(buffer) != -1) {
                                // the device plays it
                            }
                        } catch (Exception e) {
                            // the stream was stopped
                        }
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Daemon, so it never keeps the JVM alive and appThreadRunning skips it.
        reader.setDaemon(true);
        reader.start();
    }
}
