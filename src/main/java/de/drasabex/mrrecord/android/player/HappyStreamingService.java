/*
 * Keeps the streaming session in the foreground while playback runs and reacts to headphone
 * unplugging and phone calls. onCreate builds the telephony manager, the noisy-audio receiver and
 * the call listener. onStartCommand shows the foreground notification and registers both
 * listeners. onDestroy undoes them in reverse. Binding is not supported; the service is only
 * started and stopped.
 */
package de.drasabex.mrrecord.android.player;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.drasabex.mrrecord.android.MrRecorderUtils;
import de.drasabex.mrrecord.android.audio.CallVolumeMuter;
import de.drasabex.mrrecord.android.receiver.AudioBecomingNoisyReceiver;

/**
 * Foreground service that registers an AudioBecomingNoisyReceiver and a phone state
 * listener while streaming and unregisters them when it is destroyed.
 */
public class HappyStreamingService extends Service {

  private AudioBecomingNoisyReceiver audioReceiver;
  private CallVolumeMuter stateListener;
  private TelephonyManager telephonyManager;

  private void registerAudioReceiver() {
    try {
      // Failures are only logged, so a failed registration never keeps the service from starting.
      registerReceiver(audioReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    } catch (Exception e) {
      Log.d(this.getClass().getName(), "Could not register AudioReceiver.", e);
    }
  }

  private void startForegroundNotification(String station) {
    Notification notification = MrRecorderUtils.buildNotification(getApplicationContext(), station, false);
    // The notification text comes from the intent's "station" extra and is shown under the app's
    // shared notification id.
    startForeground(MrRecorderUtils.MR_RECORDER_NOTIFICATION_ID, notification);
  }

  private void unregisterAudioReceiver() {
    try {
      unregisterReceiver(audioReceiver);
    } catch (Exception e) {
      Log.d(this.getClass().getName(), "Could not unregister AudioReceiver.", e);
    }
  }

  private void listenPhoneState() {
    try {
      telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
      Log.d(this.getClass().getName(), "Could not register PhoneStateListener.", e);
    }
  }

  private void stopListeningPhoneState() {
    try {
      telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
      // This runs after listening stops, so a volume changed by the call listener is restored.
      stateListener.restoreVolumeNow();
    } catch (Exception e) {
      Log.d(this.getClass().getName(), "Could not unregister PhoneStateListener.", e);
    }
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(
        Context.TELEPHONY_SERVICE);
    audioReceiver = new AudioBecomingNoisyReceiver();
    stateListener = new CallVolumeMuter(getApplicationContext());
  }

  @Override
  public void onDestroy() {
    unregisterAudioReceiver();
    stopListeningPhoneState();
    // Release comes after stopListeningPhoneState, because that step still calls restoreVolumeNow
    // on this listener.
    stateListener.release();
    // Passing true also removes the foreground notification.
    stopForeground(true);
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    startForegroundNotification(intent.getStringExtra("station"));
    registerAudioReceiver();
    listenPhoneState();
    // START_NOT_STICKY means the system does not recreate the service after killing it, so a
    // restart always comes with an intent from the app.
    return Service.START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return false;
  }

}
