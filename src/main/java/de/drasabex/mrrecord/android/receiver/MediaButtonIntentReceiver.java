/*
 * Turns media button key presses into a custom app broadcast. Each key-up event from a media
 * button intent is logged and re-sent under the custom action, and intents carrying the extra flag
 * set to 1 are dropped first.
 */
package de.drasabex.mrrecord.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        if (context == null) {
            return;
        }

        //info bcast from MrRecord..no Log required
        if(intent.getIntExtra("mrrecorder_broadcast",0)==1)
            return;

        // Only ACTION_UP is forwarded, so a press that sends both a down and an up event produces
        // one broadcast. The key code is logged but not passed on, so every media key maps to the
        // same broadcast.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                Log.d(getClass().getName(), "Key (code " + event.getKeyCode() + ") was pressed.");
                Intent bcIntent = new Intent("de.drasabex.mrrecord.android.receiver.MEDIA_BUTTON");
                context.sendBroadcast(bcIntent);
                break;
        }
    }
}
