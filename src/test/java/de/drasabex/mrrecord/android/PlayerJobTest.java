/*
 * Robolectric tests of playback against StandInServer, built on AppTestSupport. A favourite is
 * tapped, and each test then drives stop and start, the media button, the sleep timer, the
 * identify item or the back key. Views, notifications, the wake lock, toasts and media-scanner
 * paths are checked. Most checks poll with waitFor because titles and stops come from the player
 * thread, and comparing player() before and after tells a restarted thread from the old one.
 */
package de.drasabex.mrrecord.android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.drasabex.mrrecord.android.data.UrlListItem;
import de.drasabex.mrrecord.android.player.HappyPlayerThread;
import de.drasabex.mrrecord.android.player.HappyStreamingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerJobTest extends AppTestSupport {

    @Test
    public void tappingAFavouritePlaysItWithItsTitles() throws Exception {
        data().addUrl(new UrlListItem(standIn + "/stream", "My Stand-in"));
        final MainActivity activity = launch();
        // Started before the tap, so a reader is already sweeping the local ports when the player
        // thread opens one.
        playLocalStream();

        ListView list = (ListView) activity.findViewById(R.id.fragment_stationlist_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // The switch to the player tab happens at the tap itself, with no idle or wait in between.
        assertEquals("player_tab_id", ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(HappyStreamingService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records startService, so the service is built and started by hand to
        // inspect its foreground notification.
        HappyStreamingService streaming = Robolectric.buildService(HappyStreamingService.class, service).create().startCommand(0, 1).get();
        assertEquals("Playing My Stand-in", shadowOf(streaming).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        waitFor(() -> text(activity, R.id.fragment_player_song_name).equals("Stand-in Song 1"));
        assertEquals("Stand-in Radio", text(activity, R.id.fragment_player_station_name));
        assertEquals("My Stand-in", data().getLastItem().getName());
        assertTrue(activity.isStreaming());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // Notification 321608 shows the current title once one has arrived.
        waitFor(() -> notifications.getNotification(321608).extras.getString(Notification.EXTRA_TEXT).startsWith("Stand-in Song"));
    }

    private static boolean stopped(MainActivity activity, HappyPlayerThread player) {
        // Stopped means the thread has ended and the stop button reads Start again.
        return !player.isAlive() && text(activity, R.id.fragment_player_stream_stop_button).equals("Start");
    }

    private static void pressMediaButton() {
        // A headset-hook key-up sent as a media-button broadcast; the idle delivers it to the
        // registered receivers.
        context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        idle();
    }

    @Test
    public void stopButtonStopsAndStartsAgainButNotWhileRecording() throws Exception {
        // The screen is reported off before playing; after the stop, the latest wake lock, if any,
        // must be released.
        shadowOf((PowerManager) context().getSystemService(android.content.Context.POWER_SERVICE)).setIsScreenOn(false);
        MainActivity activity = playFavourite("Stop Stand-in", true);
        HappyPlayerThread first = player();
        NotificationManager manager = (NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(321608) != null);

        click(activity, R.id.fragment_player_stream_stop_button);
        waitFor(() -> stopped(activity, first));
        assertNull(shadowOf(manager).getNotification(321608));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock == null || !lock.isHeld());
        assertEquals(HappyStreamingService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        playLocalStream();
        click(activity, R.id.fragment_player_stream_stop_button);
        // A different thread object shows a real restart rather than the old player carrying on.
        waitFor(() -> player() != first && playing(activity));
        assertEquals("Playing Stop Stand-in", text(activity, R.id.fragment_player_header));

        click(activity, R.id.fragment_player_recorder_button_rec);
        // A stop is refused while recording: okDialog explains why and the player keeps streaming.
        click(activity, R.id.fragment_player_stream_stop_button);
        assertEquals("Not possible while recording.", shadowOf(dialog(activity, "okDialog")).getMessage().toString());
        assertTrue(player().isStreaming());
    }

    @Test
    public void mediaButtonTogglesAndARestoredStartPlaysTheJingle() throws Exception {
        MainActivity activity = playFavourite("Button Stand-in", true);
        HappyPlayerThread first = player();
        pressMediaButton();
        waitFor(() -> stopped(activity, first));

        // The raw groove resource gets a 3 s media entry so ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.groove),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> created = new CopyOnWriteArrayList<>();
        // Every MediaPlayer created from here on is collected, so the jingle can be found by its
        // resource id and STARTED state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        playLocalStream();
        pressMediaButton();
        boolean jingle = false;
        // Polls about 5 s of real time without idling the looper.
        for (int i = 0; i < 100 && !jingle; i++) {
            Thread.sleep(50);
            jingle = created.stream().anyMatch(p -> p.getSourceResId() == R.raw.groove && p.getState() == ShadowMediaPlayer.State.STARTED);
        }
        assertTrue(jingle);
        waitFor(() -> player() != first && playing(activity));
    }

    private static Menu menu(MainActivity activity) {
        // The popup opens from the player's menu button, and ShadowPopupMenu returns the last one
        // shown.
        click(activity, R.id.fragment_player_menu_button);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void sleepTimerStopsPlayerAndRecordingAtItsEnd() throws Exception {
        MainActivity activity = playFavourite("Sleep Stand-in", true);
        // Item 100 opens setSleeptimerDialog; choice 1 is the 15-minute entry, as the renamed menu
        // title confirms.
        menu(activity).performIdentifierAction(100, 0);
        shadowOf(dialog(activity, "setSleeptimerDialog")).clickOnItem(1);
        assertEquals("Sleep timer (15 min)", menu(activity).findItem(100).getTitle().toString());
        HappyPlayerThread player = player();
        // The thread's private sleepUntil must equal the activity's timer end, which shows the
        // timer reached the running player.
        Field end = HappyPlayerThread.class.getDeclaredField("sleepUntil");
        end.setAccessible(true);
        assertEquals(activity.getSleepTimer().getEndTime(), end.get(player));

        click(activity, R.id.fragment_player_recorder_button_rec);
        // An end 1 ms in the past makes the thread stop without waiting out the 15 minutes.
        player.setSleepTime(new Date(System.currentTimeMillis() - 1));
        waitFor(() -> stopped(activity, player));
        assertEquals("MR Recorder Sleeptimer\n\nGood night...", ShadowToast.getTextOfLatestToast());
        // The recording is named after the favourite and reaches the media scanner once it is
        // finished.
        String file = new File(data().getRecPath(), "Sleep Stand-in.mp3").getPath();
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file));
    }

    @Test
    public void identifyItemOnlyWithAnIdentifyingAppWhileStreaming() throws Exception {
        MainActivity activity = playFavourite("Identify Stand-in", true);
        // Item 200 is absent while no activity answers the identify intent.
        assertNull(menu(activity).findItem(200));
        ComponentName shazam = new ComponentName("com.shazam.android", "com.shazam.android.Tagging");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(shazam);
        // An activity with an intent filter whose action is that package name makes item 200
        // appear.
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(shazam, new IntentFilter(shazam.getPackageName()));
        Menu menu = menu(activity);
        assertEquals("Identify song", menu.findItem(200).getTitle().toString());
        menu.performIdentifierAction(200, 0);
        assertEquals(shazam, shadowOf(activity).getNextStartedActivity().getComponent());

        HappyPlayerThread player = player();
        click(activity, R.id.fragment_player_stream_stop_button);
        waitFor(() -> stopped(activity, player));
        // After the stop the item is gone again, although the identifying activity is still
        // registered.
        assertNull(menu(activity).findItem(200));
    }

    @Test
    public void backAsksWhileStreamingAndYesFinishesTheRecording() throws Exception {
        MainActivity idleApp = launch();
        // With no stream, back finishes at once without a dialog.
        pressBack(idleApp);
        assertTrue(idleApp.isFinishing());

        MainActivity activity = playFavourite("Exit Stand-in", true);
        click(activity, R.id.fragment_player_recorder_button_rec);
        pressBack(activity);
        // The negative button of exitDialog keeps the app and the recording running.
        dialog(activity, "exitDialog").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(player().isRecording());

        HappyPlayerThread player = player();
        pressBack(activity);
        // The positive button finishes the activity and ends the player thread, and the recording
        // then reaches the media scanner.
        dialog(activity, "exitDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        waitFor(() -> !player.isAlive());
        String file = new File(data().getRecPath(), "Exit Stand-in.mp3").getPath();
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file));
    }
}
