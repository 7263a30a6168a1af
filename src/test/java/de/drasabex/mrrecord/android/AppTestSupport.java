package de.drasabex.mrrecord.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.SleepTimer;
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

    protected static String standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = System.getProperty("standin.base");
        if (standIn == null) {
            StandInServer server = new StandInServer(0, new File("stubs/standin/stations.json"));
            server.start();
            standIn = server.getBase();
            System.setProperty("standin.base", standIn);
            System.setProperty("mrrecorder.api", standIn + "/mrrecorder/api/");
        }
    }

    /**
     * The sandbox keeps static fields from one test to the next: stop the player and forget the
     * loaded settings.
     */
    @After
    public void resetStatics() throws Exception {
        HappyPlayerThread player = (HappyPlayerThread) staticField(MainActivity.class, "player").get(null);
        if (player != null) {
            player.shutdown();
            player.join(5000);
            staticField(MainActivity.class, "player").set(null, null);
        }
        ((SleepTimer) staticField(MainActivity.class, "settings").get(null)).setDuration(0);
        staticField(DataAccess.class, "instance").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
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
    protected static void playLocalStream() {
        for (int port = 23188; port < 23248; port++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + port + "/"),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        Thread reader = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    for (int port = 23188; port < 23248; port++) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
                            connection.setConnectTimeout(200);
                            InputStream in = connection.getInputStream();
                            byte[] buffer = new byte[4096];
                            while (in.read(buffer) != -1) {
                                // the device plays it
                            }
                            return;
                        } catch (Exception e) {
                            // not listening yet
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }
}
