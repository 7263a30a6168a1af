/*
 * Static helpers shared by the activity and player code: building and cancelling the single
 * ongoing notification and its channel, sending a synthetic media stop key press, adding a station
 * on a worker thread, sorting recordings, checking connectivity and registering the media button
 * receiver. Notification work shares one channel id and one notification id, so each new
 * notification replaces the previous one. The class cannot be instantiated; every member is static
 * and the only state is the cached large icon.
 */
package de.drasabex.mrrecord.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;

import de.drasabex.radio.Utils;
import de.drasabex.bdk.data.Station;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.UrlListItem;
import de.drasabex.mrrecord.android.receiver.MediaButtonIntentReceiver;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MrRecorderUtils {

    private MrRecorderUtils() {
    }

    /**
     * Decoded from the launcher resource on first use and then reused for every notification.
     */
    private static Bitmap largeIcon;

    private final static String MR_RECORDER_CHANNEL_ID = "mrrecorder_channel_default";

    public final static int MR_RECORDER_NOTIFICATION_ID = 321608;

    /**
     * Returns null for a null context or message and for messages shorter than two characters,
     * e.g. "A"; otherwise builds the notification and posts it only when show is true, returning
     * it in both cases.
     */
    public static Notification buildNotification(Context context, String msg, boolean show) {
        if (context == null || msg == null) {
            return null;
        }
        if (msg.length() < 2) {
            return null;
        }
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
        }
        // Each build also writes the message into the channel description on API 26 and above.
        updateChannelDescription(context, msg);
        // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses one pending
        // intent across builds.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, new Intent(context,
                MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder n = new NotificationCompat.Builder(context, MR_RECORDER_CHANNEL_ID);
        // Ongoing and alert-once with no vibration or sound, so repeated updates with new text
        // stay silent.
        n.setOngoing(true);
        n.setOnlyAlertOnce(true);
        n.setSmallIcon(R.drawable.ic_launcher);
        n.setLargeIcon(largeIcon);
        n.setWhen(System.currentTimeMillis());
        n.setVibrate(null);
        n.setSound(null);
        n.setContentIntent(pintent);
        n.setContentTitle(context.getString(R.string.title_activity_main));
        n.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        n.setContentText(msg);
        Notification notification = n.build();
        if (show) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(MR_RECORDER_NOTIFICATION_ID, notification);
        }
        return notification;
    }

    public static String sanitizeFileName(String name) {
        String r = name.replace("://", "_");
        r = r.replace("/", "_");
        r = r.replace("\\", "_");
        r = r.replace("?", "_");
        r = r.replace(":", "_");
        r = r.replace("/", "_");
        r = r.replace("*", "_");
        r = r.replace("\"", "_");
        r = r.replace("|", "_");
        r = r.replace("<", "_");
        r = r.replace(">", "_");
        if (r.startsWith(" ")) {
            r = r.substring(1);
        }
        if (r.endsWith(" ")) {
            r = r.substring(0, r.length() - 1);
        }
        return r;
    }

    /**
     * Sends a down and an up event for the media stop key as two ordered broadcasts with the same
     * timestamp, each tagged with the "mrrecorder_broadcast" extra.
     */
    public static void sendMediaKeyPress(Context context) {
        final long now = SystemClock.uptimeMillis();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP,
                0);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, down);
        intent.putExtra("mrrecorder_broadcast", 1);
        context.sendOrderedBroadcast(intent, null);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, up);
        upIntent.putExtra("mrrecorder_broadcast", 1);
        context.sendOrderedBroadcast(upIntent, null);
    }

    private static void updateChannelDescription(Context context, String description) {
        // Notification channels exist only from Android O, so older versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel c = nm.getNotificationChannel(MR_RECORDER_CHANNEL_ID);
        // A missing channel is created with low importance, no badge and Do Not Disturb bypass; an
        // existing one keeps its settings and only gets the new description.
        if (c == null) {
            final String name = context.getString(R.string.title_activity_main);
            c = new NotificationChannel(MR_RECORDER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            c.setShowBadge(false);
            c.setBypassDnd(true);
        }
        c.setDescription(description);
        // Creating an existing channel again updates its description.
        nm.createNotificationChannel(c);
    }

    /**
     * Runs on a new thread and reports through the callback from that thread, never earlier than
     * about two seconds after starting.
     */
    public static void addStationAsync(
            final Station station, final Context context, final AddStationCallback callback) {
        new Thread() {

            @Override
            public void run() {
                long then = System.currentTimeMillis();
                // Null inputs and names already stored fail after a fixed two second sleep,
                // without resolving the URL.
                if (station == null || context == null) {
                    Utils.sleep(2000);
                    callback.showError(R.string.error_add);
                    return;
                }
                if (DataAccess.getInstance(context).containsName(station.getName())) {
                    Utils.sleep(2000);
                    callback.showError(R.string.error_exists);
                    return;
                }
                // A null result means the stream URL could not be resolved, and nothing is stored.
                String resolvedUrl = Utils.resolveStreamUrl(station.getUrl());
                if (resolvedUrl != null) {
                    final UrlListItem favourite = new UrlListItem(resolvedUrl, station.getName());
                    DataAccess ds = DataAccess.getInstance(context);
                    ds.addUrl(favourite);
                    ds.save(context);
                    long now = System.currentTimeMillis();
                    // Elapsed time is in whole seconds, and any value under 2 adds a full 2000 ms:
                    // resolving in 1500 ms gives delta 1 and about 3.5 s in total, while 2300 ms
                    // gives delta 2 and no extra sleep.
                    long delta = (now - then) / 1000;
                    if (delta < 2) {
                        Utils.sleep(2000);
                    }
                    callback.showAdded(station.getName());
                } else {
                    long now = System.currentTimeMillis();
                    long delta = (now - then) / 1000;
                    if (delta < 2) {
                        Utils.sleep(2000);
                    }
                    callback.showError(R.string.error_add);
                }
            }
        }.start();
    }

    /**
     * Sorts the array in place, newest modification time first; files with equal times keep their
     * relative order because the object sort is stable.
     */
    public static void sortByLastModified(File[] files) {
        Arrays.sort(files, new Comparator() {

            public int compareByLastModified(File f1, File f2) {
                long mod1 = f1.lastModified();
                long mod2 = f2.lastModified();
                if (mod1 > mod2) {
                    return -1;
                }
                if (mod1 < mod2) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(Object f1, Object f2) {
                return compareByLastModified((File) f1, (File) f2);
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null, which is treated as unavailable.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Failures are logged at debug level and swallowed, so callers continue without the receiver.
     */
    public static void registerMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(new ComponentName(context,
                    MediaButtonIntentReceiver.class));
        } catch (Exception e) {
            Log.d(MrRecorderUtils.class.getName(), "Could not register media button receiver.", e);
        }
    }

    public static void unregisterMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context,
                    MediaButtonIntentReceiver.class));
        } catch (Exception e) {
            Log.d(MrRecorderUtils.class.getName(), "Could not unregister media button receiver.", e);
        }
    }

    /**
     * Rewrites a fixed old stream URL to its replacement, keeping the station name. Only the first
     * list entry matching the old URL is replaced, the last item is checked separately, and the
     * data is saved even when nothing matched.
     */
    public static void migrateOldStreamUrl(Context context) {
        if (context == null) {
            return;
        }
        final String oldUrl = "http://muzyczneradio.pl:9900";
        final String newUrl = "http://stream3.nadaje.com:9000";
        DataAccess ds = DataAccess.getInstance(context);
        List<UrlListItem> urlList = ds.getUrlList();
        for (int i = 0; i < urlList.size(); ++i) {
            if (urlList.get(i).getUrl().equals(oldUrl)) {
                urlList.set(i, new UrlListItem(newUrl, urlList.get(i).getName()));
                break;
            }
        }
        if (ds.getLastItem() != null && ds.getLastItem().getUrl().equals(oldUrl)) {
            ds.setLastItem(new UrlListItem(newUrl, ds.getLastItem().getName()));
        }
        ds.save(context);
    }

    /**
     * Both methods are invoked on the worker thread started by addStationAsync.
     */
    public interface AddStationCallback {

        public void showError(final int hintResId);

        public void showAdded(final String stationName);
    }

    /**
     * Tries fixed package and activity pairs in order and returns a launcher intent for the first
     * one that resolves to an installed activity, or null if none does.
     */
    public static Intent findShazamIntent(Context context) {
        String[][] candidates = new String[][]{{"com.shazam.android", "com.shazam.android.Tagging"},
                {"com.shazam.android", "com.shazam.android.activities.MainActivity"},
                {"com.melodis.midomiMusicIdentifier.freemium",
                        "com.soundhound.android.appcommon.activity.IdNowRouter"},};
        for (String[] parts : candidates) {
            Intent intent = new Intent(parts[0]);
            intent.setComponent(new ComponentName(parts[0], parts[1]));
            List list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                // A new task is required when starting an activity from a non-activity context;
                // action and category are set only after a match.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                return intent;
            }
        }
        return null;
    }

    /**
     * Removes the notification posted under the shared id; a null context is ignored.
     */
    public static void cancelNotification(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(MR_RECORDER_NOTIFICATION_ID);
    }

}
