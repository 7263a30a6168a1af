/*
 * Main screen of a radio streaming and recording app: it starts, stops and restarts a single
 * player thread for the chosen station, forwards record and file-name button clicks to it, and
 * keeps the player, recorder and station-list fragments in sync. The player and sleep timer are
 * static, so an activity recreated while a stream runs still reaches them, and onPostResume
 * reattaches the running player to the new instance. The last chosen station is persisted through
 * DataAccess and reloaded in onCreate. A broadcast receiver registered in onCreate and removed in
 * onDestroy toggles playback from outside the UI.
 */
package de.drasabex.mrrecord.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.drasabex.radio.Utils;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.SleepTimer;
import de.drasabex.mrrecord.android.data.UrlListItem;
import de.drasabex.mrrecord.android.player.HappyPlayerThread;
import de.drasabex.mrrecord.android.player.HappyStreamingService;
import de.drasabex.mrrecord.android.tabs.MainTabs;
import de.drasabex.mrrecord.android.ui.PlayerPopupMenu;
import de.drasabex.mrrecord.android.ui.PlayerViewUpdater;
import de.drasabex.mrrecord.android.ui.RecFilenameButton;
import de.drasabex.mrrecord.android.ui.StartStopButton;
import de.drasabex.mrrecord.android.ui.dialogs.ExitDialog;
import de.drasabex.mrrecord.android.ui.dialogs.MessageDialog;
import de.drasabex.mrrecord.android.ui.dialogs.WaitDialog;
import de.drasabex.mrrecord.android.ui.fragment.PlayerFragment;
import de.drasabex.mrrecord.android.ui.fragment.RecorderFragment;
import de.drasabex.mrrecord.android.ui.fragment.StationListFragment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends FragmentActivity {

    private PowerManager.WakeLock wakeLock;

    /**
     * Static so the chosen sleep end time outlives activity instances; applySleepTimer and
     * onPostResume push its end time into the player.
     */
    private static final SleepTimer sleepTimer = new SleepTimer();

    private Toast hintToast = null;

    private MainTabs tabState;

    private PlayerPopupMenu streamMenu;

    /**
     * Shared across activity instances; at most one player is kept, because startStreaming shuts
     * down the previous one before creating another.
     */
    private static HappyPlayerThread player;

    private UrlListItem currentStation;

    /**
     * Set by stopStreamingKeepState and saved in the instance state; onResume clears it and sends
     * one media stop key press.
     */
    private boolean playingRecord;

    private PlayerFragment playerFragment;

    private RecorderFragment recorderFragment;

    private StationListFragment stationListFragment;

    /**
     * Stores the station both in memory and as DataAccess's last item, saving immediately so
     * onCreate can restore it after a restart.
     */
    private void saveCurrentStation(UrlListItem url) {
        currentStation = url;
        DataAccess ds = DataAccess.getInstance(getApplicationContext());
        ds.setLastItem(url);
        ds.save(getApplicationContext());
    }

    private void exitApp() {
        // Calls the superclass back handling directly, skipping this class's onBackPressed
        // override so the exit dialog is not shown again.
        super.onBackPressed();
        finish();
    }

    public void deleteStation(UrlListItem favourite) {
        DataAccess ds = DataAccess.getInstance(this);
        ds.removeUrl(favourite);
        ds.save(this);
        stationListFragment.refresh();
        playerFragment.refresh();
    }

    /**
     * Refuses to replace a stream that is recording; otherwise stops the old player first, so two
     * threads never stream at once.
     */
    public void startStreaming(UrlListItem url, boolean restorePlayer) {
        if (player != null) {
            if (player.isAlive() && player.isRecording()) {
                MessageDialog.create(getSupportFragmentManager(), R.string.error_record_active);
                PlayerViewUpdater.setStreamState(true, false, this);
                return;
            }
            player.shutdown();
        }
        // Without a network no player exists after this point, since the old one was already shut
        // down above.
        if (!MrRecorderUtils.isNetworkAvailable(getApplicationContext())) {
            MessageDialog.create(getSupportFragmentManager(), R.string.error_internet);
            PlayerViewUpdater.setStreamState(currentStation != null, true, this);
            return;
        }
        tabState.selectTab("player_tab_id");
        // The wait dialog is handed to the player thread; here it is dismissed only when creating
        // the player fails.
        WaitDialog waitDialog = WaitDialog.create(getSupportFragmentManager());
        try {
            final String station = getResources().getString(R.string.tab_player_streaming) + " " + url.getName();
            PlayerViewUpdater.updateInBackground(url.getName(), station, this);
            player = new HappyPlayerThread(new URL(url.getUrl()), this, waitDialog, restorePlayer);
            player.setSleepTime(sleepTimer.getEndTime());
            player.start();
            // The station is saved only after the thread has started, so a malformed URL leaves
            // the previous current station in place.
            saveCurrentStation(url);
            Intent serviceIntent = new Intent(getApplicationContext(), HappyStreamingService.class);
            serviceIntent.putExtra("station", station);
            startService(serviceIntent);
        } catch (MalformedURLException e) {
            waitDialog.dismiss();
            MessageDialog.create(getSupportFragmentManager(), R.string.error_url);
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception occoured.", e);
            waitDialog.dismiss();
            MessageDialog.create(getSupportFragmentManager(), R.string.error_general);
        }
    }

    public void deleteRecording(File recording) {
        // If the immediate delete fails, the file is scheduled for deletion at VM exit instead;
        // the recorder list is refreshed either way.
        if (!recording.delete()) {
            recording.deleteOnExit();
        }
        recorderFragment.refresh();
    }

    public void scanMediaFile(String filePath) {
        if (filePath == null) {
            return;
        }
        final MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        };
        // Scanning runs on its own thread after a two second sleep; the completion listener only
        // logs the path and resulting URI.
        new Thread() {

            @Override
            public void run() {
                Utils.sleep(2000);
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath},
                        null, listener);
            }
        }.start();
    }

    /**
     * Each fragment registers itself; the type checks are independent, so other fragment types
     * are ignored.
     */
    public void registerFragment(Fragment fragment) {
        if (fragment instanceof PlayerFragment) {
            playerFragment = (PlayerFragment) fragment;
        }
        if (fragment instanceof RecorderFragment) {
            recorderFragment = (RecorderFragment) fragment;
        }
        if (fragment instanceof StationListFragment) {
            stationListFragment = (StationListFragment) fragment;
        }
    }

    /**
     * Does nothing until a station has been chosen or restored from DataAccess.
     */
    public void restartStreaming(boolean restorePlayer) {

        if (currentStation != null) {
            startStreaming(currentStation, restorePlayer);
        }
    }

    public void applySleepTimer(int duration) {
        sleepTimer.setDuration(duration);
        // With no player yet the new end time is kept only in the timer; startStreaming and
        // onPostResume apply it later.
        if (player != null) {
            player.setSleepTime(sleepTimer.getEndTime());
        }
    }

    public void acquireWakeLock() {
        // Any lock held from an earlier call is released first, so at most one lock is held; when
        // the screen is on, no new lock is taken.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isScreenOn()) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "mrrecorder_cpu");
            wakeLock.acquire();
        }
    }

    /**
     * Releases a held wake lock; the player thread calls it when playback has ended.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public boolean isRecording() {
        if (player == null) {
            return false;
        }
        return player.isRecording();
    }

    /**
     * Stops the stream through the same path as the stop button, passing a null view so the
     * start-label check is skipped.
     */
    public void stopStreamingKeepState() {
        playingRecord = true;
        onStopStreamingButton(null);
    }

    public SleepTimer getSleepTimer() {
        return sleepTimer;
    }

    public void showSwipeHint() {
        // One toast is created lazily and reused, so repeated calls show the same toast again
        // rather than stacking new ones.
        if (hintToast == null) {
            hintToast = Toast.makeText(this, R.string.global_swipe_hint, Toast.LENGTH_LONG);
        }
        hintToast.show();
    }

    public void stopPlayer() {
        if (player != null) {
            player.shutdown();
        }
    }

    /**
     * An active recording is finished before shutdown so the file is completed; exit then bypasses
     * the exit dialog.
     */
    public void stopAndExit() {
        if (player != null) {
            if (player.isAlive() && player.isRecording()) {
                player.finishRecording();
            }
            player.shutdown();
        }
        exitApp();
    }

    public boolean isStreaming() {
        return player != null && player.isStreaming();
    }

    @Override
    public void onBackPressed() {
        // While streaming, back asks for confirmation through a dialog instead of leaving.
        if (player != null && player.isStreaming()) {
            ExitDialog.create(getSupportFragmentManager());
        } else {
            exitApp();
        }
    }

    /**
     * The button id picks the action; this assumes currentStation is set whenever a player exists.
     */
    public void onClickRecordButton(View view) {
        if (player == null) {
            return;
        }
        if (view.getId() == R.id.fragment_player_recorder_button_rec) {
            player.startRecording(currentStation.getName());
            recorderFragment.refresh();
        }
        if (view.getId() == R.id.fragment_player_recorder_button_stop) {
            player.finishRecording();
            recorderFragment.refresh();
        }
    }

    public void onClickRecordPathButton(View view) {
        // Without storage permission, the request is made and the path screen is not opened; the
        // user must tap again after granting.
        if (!StoragePermissions.hasPermissions(this)) {
            StoragePermissions.requestPermissions(this);
            return;
        }
        Intent intent = new Intent(getApplicationContext(), ChangeRecordPathActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public void onClickRecordSongNameButton(View view) {
        if (player == null) {
            return;
        }
        RecFilenameButton b = (RecFilenameButton) view;
        // The checked state is toggled here rather than by the view; the player receives the
        // inverse of the new state, and the new state is persisted.
        boolean checked = !b.isChecked();
        b.setChecked(checked);
        player.chooseFinalFile(!checked);
        DataAccess da = DataAccess.getInstance(getApplicationContext());
        da.setSongInfoAsFilename(checked);
        da.save(getApplicationContext());
    }

    public void onClickStreamMenu(View v) {
        streamMenu.show(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent only brought an existing task to the front, this instance
        // finishes at once without building UI, leaving its fields unset.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        tabState = new MainTabs(this);
        tabState.selectTab("player_tab_id");
        streamMenu = new PlayerPopupMenu(this);
        DataAccess da = DataAccess.getInstance(getApplicationContext());
        currentStation = da.getLastItem();
        playingRecord = false;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        stopReceiver = new StopStreamReceiver();
        // Intents with this custom action are handled by StopStreamReceiver, which starts or stops
        // streaming.
        registerReceiver(stopReceiver, new IntentFilter("de.drasabex.mrrecord.android.receiver.MEDIA_BUTTON"));
        if (!StoragePermissions.hasPermissions(this)) {
            StoragePermissions.requestPermissions(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (streamMenu != null) {
            streamMenu.release();
        }
        // The try covers instances that finished early in onCreate, where stopReceiver is null and
        // unregistering would throw.
        try {
            unregisterReceiver(stopReceiver);
            MrRecorderUtils.unregisterMediaButton(getApplicationContext());
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.d(this.getClass().getName(),
                    "Could not destroy everything, maybe already done.", e);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Not streaming but a station known: after 400 ms on a background thread, the views are
        // reset for that station, the media button is registered and old stored URLs are migrated.
        if ((player == null || !player.isStreaming()) && currentStation != null) {
            final MainActivity self = this;
            new Thread() {

                @Override
                public void run() {
                    Utils.sleep(400);
                    PlayerViewUpdater.setStreamState(true, true, self);
                    PlayerViewUpdater.setStationName(currentStation.getName(), self);
                    MrRecorderUtils.registerMediaButton(getApplicationContext());
                    MrRecorderUtils.migrateOldStreamUrl(getApplicationContext());
                    PlayerViewUpdater.refreshPlayer(self);
                    PlayerViewUpdater.resetRecorderButtons(self);
                }
            }.start();
        }

        // Streaming: the running player is pointed at this activity instance, its UI refreshed and
        // the sleep end time reapplied, again after a 400 ms delay.
        if (player != null && player.isStreaming() && currentStation != null) {
            final MainActivity self = this;
            new Thread() {

                @Override
                public void run() {
                    Utils.sleep(400);
                    UrlListItem url = currentStation;
                    final String station = getResources().getString(
                            R.string.tab_player_streaming) + " " + url.getName();
                    PlayerViewUpdater.setActivityTitle(url.getName(), self);
                    PlayerViewUpdater.setHeaderText(station, self);
                    player.setActivity(self);
                    player.refreshUi();
                    player.setSleepTime(sleepTimer.getEndTime());
                }
            }.start();
        }

        // With no station chosen yet, a hint about swiping between tabs is shown.
        if (currentStation == null) {
            showSwipeHint();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            // The tab is reselected only if onCreate already built the tab state.
            if (state.containsKey("tab_key") && tabState != null) {
                String selection = state.getString("tab_key");
                tabState.selectTab(selection);
            }
            if (state.containsKey("title_key")) {
                setTitle(state.getCharSequence("title_key"));
            }
            if (state.containsKey("playing_record_key")) {
                playingRecord = state.getBoolean("playing_record_key");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the key press so the press is sent once per
        // stopStreamingKeepState call.
        if (playingRecord) {
            playingRecord = false;
            MrRecorderUtils.sendMediaKeyPress(this);
        }
        if (playerFragment != null) {
            playerFragment.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        if (tabState != null) {
            state.putString("tab_key", tabState.getCurrentTag());
        }
        if (getTitle() != null) {
            state.putCharSequence("title_key", getTitle());
        }
        state.putBoolean("playing_record_key", playingRecord);
        super.onSaveInstanceState(state);
    }

    public void onStopStreamingButton(View view) {
        if (view != null) {
            StartStopButton ssb = (StartStopButton) view;
            // A button showing its start label means the stream is stopped, so the click restarts
            // the current station; the button is disabled to block repeated clicks meanwhile.
            if (ssb.isStartLabel()) {
                view.setEnabled(false);
                restartStreaming(false);
                return;
            }
        }
        if (player == null) {
            return;
        }
        // Stopping is refused while recording, so a recording can only end through its own stop
        // button or stopAndExit.
        if (player.isAlive() && player.isRecording()) {
            MessageDialog.create(getSupportFragmentManager(), R.string.error_record_active);
            return;
        }
        stopPlayer();
    }

    private StopStreamReceiver stopReceiver;

    /**
     * Acts as a toggle: when nothing is streaming it restarts the current station with
     * restorePlayer set, otherwise it stops like the stop button.
     */
    private class StopStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (player == null || !player.isStreaming()) {
                restartStreaming(true);
            } else {
                onStopStreamingButton(null);
            }
        }
    }
}
