/*
 * Starts the streaming service directly and checks how it reacts to phone call states and to audio
 * becoming noisy. It then checks that destroying the service ends its foreground state. Volume is
 * read from the shared AudioManager. Every call state change is followed by waitFor because the
 * service does not react at once. The foreground notification text must equal the "station" extra.
 */
package de.drasabex.mrrecord.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

import de.drasabex.mrrecord.android.player.HappyStreamingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceJobTest extends AppTestSupport {

    @Test
    public void callsMuteMusicAndUnpluggedHeadphonesLowerIt() throws Exception {
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        // 7 is the level that must return after each call ends; flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Intent intent = new Intent(context(), HappyStreamingService.class).putExtra("station", "Playing Stand-in");
        ServiceController<HappyStreamingService> controller = Robolectric.buildService(HappyStreamingService.class, intent);
        // startCommand(0, 1) passes no flags and start id 1.
        HappyStreamingService service = controller.create().startCommand(0, 1).get();
        assertEquals("Playing Stand-in", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing and off-hook both mute, and idle restores the earlier level. The cycle runs
        // twice, so a restore must not stop the next mute from working.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);

        context().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // Becoming noisy lowers music to a third of the maximum by integer division; for example,
        // a maximum of 15 gives 5.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the volume already below that third, a second noisy broadcast leaves it at 1
        // instead of raising it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        context().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        // The notification id is looked up to show it was cancelled too, not only detached from
        // the foreground state.
        assertNull(shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(321608));
    }
}
