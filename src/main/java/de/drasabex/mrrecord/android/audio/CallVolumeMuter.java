/*
 * Silences the music stream while a call rings or is active, and brings the earlier volume back
 * after the call ends. Call-state callbacks only queue work on one background thread, so a mute
 * and a later restore always run in the order the states arrived. The restore waits a second
 * before acting. The saved volume is the only state the tasks share. release stops new work from
 * being queued, while restoreVolumeNow acts at once on the calling thread.
 */
package de.drasabex.mrrecord.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.drasabex.radio.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallVolumeMuter extends PhoneStateListener {

	private final AudioManager audioManager;
	private final ExecutorService executor;
	/**
	 * -1 means no volume has been saved yet. restoreVolume ignores any saved value at or below
	 * zero.
	 */
	private int previousVolume;

	public CallVolumeMuter(Context context) {
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		executor = Executors.newSingleThreadExecutor();

		previousVolume = -1;
	}

	private void scheduleMute() {
		// After release, state changes are dropped here, because submitting to a shut-down
		// executor would throw a RejectedExecutionException.
		if (executor.isShutdown()) {
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				mute();
			}
		});
	}

	private void scheduleUnmute() {
		if (executor.isShutdown()) {
			return;
		}

		executor.submit(new Runnable() {
			@Override
			public void run() {
				// wait a moment before restoring the volume
				Utils.sleep(1000);

				restoreVolume();
			}
		});
	}

	private void mute() {
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A stream already at zero is left alone. So when ringing is followed by offhook, the
		// volume saved on the first mute is kept instead of being overwritten with 0.
		if (volume <= 0) {
			return;
		}

		if (audioManager != null) {
			previousVolume = volume;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
	}

	private void restoreVolume() {
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume is restored only while the stream is still silent and a volume was saved. If
		// the user raised the volume during the call, that choice is kept.
		if (currentVolume > 0 || previousVolume <= 0) {
			return;
		}

		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
		}
	}

	public void release() {
		executor.shutdown();
	}

	public void restoreVolumeNow() {
		restoreVolume();
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.d(getClass().getName(), "Idle.");
				scheduleUnmute();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d(getClass().getName(), "Offhook.");
				scheduleMute();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d(getClass().getName(), "Ringing.");
				scheduleMute();
				break;
			default:
				Log.d(getClass().getName(), "Unknown state " + state);
				break;
		}
	}

}
