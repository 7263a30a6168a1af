/*
 * Reacts to the system broadcast sent when audio output is about to become noisy, such as
 * headphones being unplugged, by capping the music stream volume at one third of its maximum.
 */
package de.drasabex.mrrecord.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class AudioBecomingNoisyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing context, intent or action ends handling and leaves the volume unchanged.
        if (context == null) {
            return;
        }

        if (intent == null) {
            return;
        }

        if (intent.getAction() == null) {
            return;
        }

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Log.d(getClass().getName(), "audio becoming noisy, reducing volume to 33%");

            // Both the volume read and the volume write act on the music stream only.
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int streamType = AudioManager.STREAM_MUSIC;
            final int maxValue = audioManager.getStreamMaxVolume(streamType);

            // Integer division rounds down: a maximum of 15 gives 5. Flags 0 shows no volume UI.
            // A volume already below that stays as it is.
            audioManager.setStreamVolume(streamType, Math.min(audioManager.getStreamVolume(streamType), maxValue / 3), 0);
        }
    }
}
