package de.drasabex.mrrecord.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import de.drasabex.mrrecord.android.data.UrlListItem;
import de.drasabex.mrrecord.android.player.HappyStreamingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerJobTest extends AppTestSupport {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAFavouritePlaysItWithItsTitles() throws Exception {
        data().addUrl(new UrlListItem(standIn + "/stream", "My Stand-in"));
        final MainActivity activity = launch();
        playLocalStream();

        ListView list = (ListView) activity.findViewById(R.id.fragment_stationlist_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals("player_tab_id", ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(HappyStreamingService.class.getName(), service.getComponent().getClassName());
        HappyStreamingService streaming = Robolectric.buildService(HappyStreamingService.class, service).create().startCommand(0, 1).get();
        assertEquals("Playing My Stand-in", shadowOf(streaming).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        waitFor(() -> text(activity, R.id.fragment_player_song_name).equals("Stand-in Song 1"));
        assertEquals("Stand-in Radio", text(activity, R.id.fragment_player_station_name));
        assertEquals("My Stand-in", data().getLastItem().getName());
        assertTrue(activity.isStreaming());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getNotification(321608);
        assertEquals("Stand-in Song 1", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
