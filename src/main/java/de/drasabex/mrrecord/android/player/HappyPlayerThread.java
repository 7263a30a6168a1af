package de.drasabex.mrrecord.android.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import de.drasabex.radio.StoppableThread;
import de.drasabex.radio.Utils;
import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.MrRecorderUtils;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.player.httpstream.StreamRecorder;
import de.drasabex.mrrecord.android.player.stream.MetadataInputStream;
import de.drasabex.mrrecord.android.player.stream.MetadataListener;
import de.drasabex.mrrecord.android.player.stream.StreamConnection;
import de.drasabex.mrrecord.android.ui.PlayerViewUpdater;
import de.drasabex.mrrecord.android.ui.RecFilenameButton;
import de.drasabex.mrrecord.android.ui.dialogs.MessageDialog;
import de.drasabex.mrrecord.android.ui.dialogs.WaitDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Player thread that connects to a stream, serves it locally to a MediaPlayer
 * and optionally records it to an mp3 file.
 */
public class HappyPlayerThread extends StoppableThread implements MediaPlayer.OnCompletionListener,
                                                                  MediaPlayer.OnErrorListener,
                                                                  MediaPlayer.OnInfoListener,
                                                                  MediaPlayer.OnPreparedListener,
                                                                  MetadataListener
   {

  private String stationName;
  private MainActivity activity;
  private Toast filenameToast = null;
  private MediaPlayer jinglePlayer;
  private MediaPlayer mediaPlayer;
  private boolean playJingle = false;
  private WaitDialog waitDialog;
  private StreamRecorder streamer;
  private URL streamUrl;
  
  private File tempFile = null;  // holds the temp recording file
  private String streamTitle = null;  // holds the currently played stream title
  private File recordFile = null;
  private File finalFile = null;
 
  // Wifi lock held while streaming
  private WifiManager.WifiLock wifiLock;
  private Date sleepUntil = null;
  
  /**
   * Constructor, initializes the media player and acquires the wifi lock.
   */
  public HappyPlayerThread(URL streamUrl, MainActivity activity, WaitDialog waitDialog, boolean playJingle) {
    super();
    this.setName("Happy Player Thread");
    this.streamUrl = streamUrl;
    this.activity = activity;
    this.waitDialog = waitDialog;
    this.playJingle = playJingle;

    mediaPlayer = new MediaPlayer();
    // use PowerManager.PARTIAL_WAKE_LOCK to keep playing even when the screen is off
    mediaPlayer.setWakeMode(activity.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnInfoListener(this);
    mediaPlayer.setOnPreparedListener(this);

    // keep wifi on
    WifiManager wm = (WifiManager )activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mrrecorder");
    wifiLock.acquire();
    
    stationName = "";
  }

  /**
   * Shows the good night message when the sleep timer has ended.
   */
  private void showSleepToast(final Context context) {
    // The toast is posted to the main looper, since this thread runs its own Looper.
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable r = new Runnable() {
        @Override
        public void run() {
            Toast toast;
            if (context != null) {
              toast = Toast.makeText(context, "MR Recorder Sleeptimer\n\nGood night...", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            }
        }
    };
    handler.post(r);
  }

  private void showError(Exception e) {
    int msg;
    // Only the exact message "Could not connect." maps to the connect error. A null exception or
    // any other message shows the general error.
    if (e != null && e.getLocalizedMessage() != null &&  e.getLocalizedMessage().equals("Could not connect.")) {
      msg = R.string.error_connect;
    } else {
      msg = R.string.error_general;
    }
    MessageDialog.create(activity.getSupportFragmentManager(), msg);
  }

  /**
   * Set another parent activity.
   */
  public synchronized void setActivity(MainActivity activity) {
    this.activity = activity;
  }

  public void startRecording(String filename) {
    File recFile, path = null;
  
    filename = MrRecorderUtils.sanitizeFileName(filename);
    try {
      path = DataAccess.getInstance(activity.getApplicationContext()).getRecPath();
      recFile = new File(path.getAbsolutePath() + "/" + filename + ".mp3");
      // uniqueFile keeps an earlier recording with the same name from being overwritten.
      recFile = Utils.uniqueFile(recFile, ".mp3");
      recordFile = recFile;
      streamer.startRecording(recFile);
      PlayerViewUpdater.setRecorderState(true, activity);
      PlayerViewUpdater.setRecordFile(recFile.getName(), activity);
      // set tempFile on start record success
      tempFile = recFile;
      
    } catch (IOException e) {
      Log.e(this.getClass().getName(), "Exception occoured while starting record.", e);
      MessageDialog.create(activity.getSupportFragmentManager(), R.string.error_record);
    }
    // This is reached even after a failed start, because the catch block does not return.
    if (activity == null) {
      return;
    }
    RecFilenameButton button = ((RecFilenameButton)activity.findViewById(R.id.fragment_player_recorder_button_filename));
    // Without the button, or when it is not checked, the recording name stays the final
    // name. Otherwise chooseFinalFile(false) names the file after the stream title.
    if (button == null || !button.isChecked()) {
      // keep the recording file name as final name
      finalFile = recordFile;
      return;
    }
  
    chooseFinalFile(false);
  }
  
  /**
   * Sets the time at which the sleep timer ends.
   * 
   * @param endTime end of the sleep timer
   */
  public void setSleepTime(Date endTime) {
      sleepUntil = endTime;
  }

  /**
   * Sets the final file name of the running recording: the recording file name
   * if keepRecordName is set, otherwise the current stream title.
   */
  public void chooseFinalFile(boolean keepRecordName) {
    // Does nothing unless the thread runs and a recording is active.
    if (activity == null || !isRunning() || !isRecording()) {
      return;
    }
    
    if (keepRecordName) {
      finalFile = recordFile;
      PlayerViewUpdater.setRecordFile(finalFile.getName(), activity);
    } else if (streamTitle != null && streamTitle.trim().length() > 0) {
      File path = DataAccess.getInstance(activity.getApplicationContext()).getRecPath();
      File recFile = new File(path.getAbsolutePath() + "/" +
              MrRecorderUtils.sanitizeFileName(streamTitle) + ".mp3");
      recFile = Utils.uniqueFile(recFile, ".mp3");
      finalFile = recFile;
      // set view temp file name
      PlayerViewUpdater.setRecordFile(finalFile.getName(), activity);
    } else { // stream data not available
      // The toast is created once and reused on later attempts. finalFile keeps its earlier value
      // in this branch.
      if (filenameToast == null) {
        filenameToast = Toast.makeText(activity, R.string.error_record_filename, Toast.LENGTH_SHORT);
      }
      filenameToast.show();
      PlayerViewUpdater.setFilenameChecked(false, activity);
    }
  }
  
  /**
   * Called from a special input stream during listening to an audio stream supporting metadata.
   * The method implements the link between the stream and the player fragment.
   */
  @Override
  public void onMetadata(String metadata) {
    // Example: "StreamTitle='A - B';StreamUrl=''" gives data[1] = "'A - B'", and the substring
    // drops the quotes to give "A - B". A title containing ';' or '=' is cut at that character.
    for (String part: metadata.split(";")) {
      Log.d(this.getClass().getName(), "received Metadata: " + metadata);
      String[] data = part.split("=");
      if (data[0].trim().toLowerCase(Locale.US).equals("streamtitle")) {
        // update player view and notification with the stream title
        streamTitle = data[1].substring(1, data[1].length() - 1);
        PlayerViewUpdater.setSongName(streamTitle, activity);
        if (isRunning()) {
          MrRecorderUtils.buildNotification(activity, streamTitle, true);
        }
        break;
      }
    }
  }
  
  /**
   * Rename the recording file and mediascan it.
   */
  public void finishRecording() {
    PlayerViewUpdater.setRecorderState(false, activity);
    
    streamer.stopRecording();
    
    String filename = tempFile.toString();
    // rename file to final file
    if (finalFile != null) {
      // If the rename fails, the temp name is kept and that file is scanned.
      if (tempFile.renameTo(finalFile)) {
        filename = finalFile.toString();
      }  
      
      // reset after use
      finalFile = null;
    }
    if (activity != null) {
      // add file to media directory after recording
      activity.scanMediaFile(filename);
    }
  }

  public boolean isRecording() {
    if (streamer == null) {
      return false;
    }
    return streamer.isRecording();
  }
  
  /**
   * True while the thread is alive and has not been asked to stop.
   */
  public boolean isStreaming() {
    return isAlive() && isRunning();
  }

  public void shutdown() {
    this.requestStop();
    this.interrupt();
  }
  
  public void refreshUi() {
    if (!isAlive()) {
      return;
    }
    PlayerViewUpdater.setStationName(stationName, activity);
    PlayerViewUpdater.setSongName(streamTitle, activity);
    PlayerViewUpdater.setStreamState(true, false, activity);
    PlayerViewUpdater.setRecorderState(isRecording(), activity);
    if (isRecording() && finalFile != null) {
      PlayerViewUpdater.setRecordFile(finalFile.getName(), activity);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    Log.d(this.getClass().getName(), "MediaPlayer.onComplete");
    // Both flags are read before shutdown, because requestStop makes isRunning false afterwards.
    boolean recording = streamer != null && streamer.isRecording();
    boolean wasRunning = isRunning();
    shutdown();
    if (recording) {
      MessageDialog.create(activity.getSupportFragmentManager(), R.string.error_record_abort);
    }
    // Restarts only when playback ended on its own while running and nothing was being recorded.
    // An aborted recording only shows the abort message.
    if (!recording && wasRunning)  {
      Utils.sleep(400);
      activity.restartStreaming(playJingle);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    Log.d(this.getClass().getName(), "MediaPlayer.onError, what=" + what + ", extra=" + extra);
    // Returning false makes the MediaPlayer call onCompletion next, which leads into the restart
    // path.
    return false;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    Log.d(this.getClass().getName(), "MediaPlayer.onInfo, what=" + what + ", extra=" + extra);
    return false;
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    Log.d(this.getClass().getName(), "MediaPlayer.onPrepared");
    // A stop requested while the player was preparing leaves the player unstarted.
    if (!isRunning()) {
      return;
    }
    if (jinglePlayer != null) {
      jinglePlayer.release();
    }
    mediaPlayer.start();
    
    streamer.terminate();
    waitDialog.dismiss();
  }
  
  /**
   * Connects to the stream, serves it on a local port to the media player and waits
   * until the thread is stopped or the sleep timer has ended. Releases everything on exit.
   */
  @Override
  public void run() {

    Looper.prepare();
    try {
      int localport;
      // The port depends on the current second, from 23188 at second 0 up to 23247 at second 59.
      // For example, second 15 gives port 23203.
      localport = 23188 + Calendar.getInstance().get(Calendar.SECOND);
      Log.d(this.getClass().getName(), "connecting..., " + localport);
      StreamConnection connection = new StreamConnection(streamUrl);
      MetadataInputStream stream = (MetadataInputStream) connection.getStream();
      stream.setListener(this);

      stationName = connection.getStationName();
      PlayerViewUpdater.setStationName(stationName, activity);

      streamer = new StreamRecorder(stream, localport, waitDialog);
      streamer.start();
      Thread.sleep(400);

      // The media player reads the stream from the local StreamRecorder, not from streamUrl
      // directly.
      mediaPlayer.setDataSource("http://127.0.0.1:" + localport + "/");
      mediaPlayer.prepareAsync();
      
      PlayerViewUpdater.setStreamState(true, false, activity);
      PlayerViewUpdater.setRecorderState(false, activity);

      /* Start Jingle */
      if (playJingle) {
        jinglePlayer = MediaPlayer.create(activity.getApplicationContext(), R.raw.groove);
        jinglePlayer.start();
      }
      
      Context c = null;
      if(activity != null)
        c = activity.getApplicationContext();

      /* wenn runtimer aktiv ist, sind wir hier und warten ein wenig */
      while (isRunning()) {
          Thread.sleep(500);
          // The timer is checked every 500 ms, so playback can stop up to half a second after
          // sleepUntil.
          if (sleepUntil != null && sleepUntil.getTime() < (new Date()).getTime()) {
              Log.i(this.getClass().getName(), "End of Sleeptimer reached.");
              if (isRecording())
                  finishRecording();
              showSleepToast(c);
              break;
          }
      }
    } catch (InterruptedException e) {
      Log.d(this.getClass().getName(), "Thread interrupted.");
    } catch (Exception e) {
      Log.e(this.getClass().getName(), "Exception occoured.", e);
      showError(e);
    } finally {
      // Runs on every exit path: stop request, interrupt, exception or the sleep timer's end.
      PlayerViewUpdater.refreshPlayer(activity);
      PlayerViewUpdater.resetRecorderButtons(activity);
      // Stopping the service is wrapped separately, so a failure there still lets the recording,
      // players and wifi lock be released.
      try {
        activity.stopService(new Intent(activity, HappyStreamingService.class));
      } catch (Exception e) {
        Log.e(this.getClass().getName(), "Exception occoured while stopping service.", e);
      }
      if (waitDialog != null) {
        waitDialog.dismiss();
      }
      if (streamer != null) {
        // stop recording
        if (streamer.isRecording()) {
          finishRecording();
        }
        streamer.requestStop();
      }
      if (mediaPlayer != null) {
        // The player is stopped before it is released. Stop throws while the player is not yet
        // prepared, e.g. after a failed connect.
        try {
          mediaPlayer.stop();
        } catch (IllegalStateException e) {
          Log.d(this.getClass().getName(), "Player was not prepared.");
        }
      }
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      if (jinglePlayer != null) {
        jinglePlayer.release();
      }
      // release wifi lock
      if (wifiLock != null)
        wifiLock.release();
      
      // After the sleep timer's break or an exception, this makes isRunning false as well.
      requestStop();
      if (activity != null) {
        activity.releaseWakeLock();
      }
      // remove notification
      if (activity != null) {
        MrRecorderUtils.cancelNotification(activity);
      }
    }
  }
  
}
