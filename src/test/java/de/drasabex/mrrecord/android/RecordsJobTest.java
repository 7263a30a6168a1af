/*
 * Exercises the records tab. Files written into the record folder with chosen modification times
 * are listed newest first, and tapping a row opens a dialog whose three items view, share or
 * delete the file. record writes two bytes and sets the timestamp. choose clicks a row, picks a
 * dialog item and runs the main looper, so the started intent or the next dialog is ready to
 * inspect.
 */
package de.drasabex.mrrecord.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordsJobTest extends AppTestSupport {

    private static File record(String name, long modified) throws Exception {
        File file = new File(data().getRecPath(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFB});
        }
        // The timestamp is set after the stream is closed, so the write cannot move it again.
        file.setLastModified(modified);
        return file;
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so this
        // works before the list is drawn.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void choose(MainActivity activity, ListView list, int position, int item) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(dialog(activity, "chooseRecordDialog")).clickOnItem(item);
        idle();
    }

    @Test
    public void recordsAreListedPlayedSharedAndDeleted() throws Exception {
        long older = 1500000000000L;
        // One hour later, so the two rows sort in a known order and format to different times.
        long newer = older + 3600000L;
        record("OldStation.mp3", older);
        File newest = record("NewStation.mp3", newer);
        // A non-mp3 file, newer than both, must not be listed: the count below is 2.
        record("notes.txt", newer + 60000L);
        MainActivity activity = launch();

        ListView list = (ListView) activity.findViewById(R.id.fragment_records_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("NewStation.mp3", row(list, 0, R.id.label));
        assertEquals("OldStation.mp3", row(list, 1, R.id.label));
        // The second text field of each row must show the modification time in this pattern,
        // formatted in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        assertEquals(format.format(new Date(newer)), row(list, 0, R.id.label_url));
        assertEquals(format.format(new Date(older)), row(list, 1, R.id.label_url));

        Uri uri = Uri.parse("content://de.drasabex.mrrecord.android.provider.MusicFileProvider/NewStation.mp3");
        // Item 0 views the file through the provider URI and carries a read grant, so the
        // receiving app can open it without file access.
        choose(activity, list, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("audio/*", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Item 1 wraps an ACTION_SEND that carries the same URI in a chooser.
        choose(activity, list, 0, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("audio/*", send.getType());

        // Item 2 only asks first; the file goes only after the positive button, leaving the older
        // record as the single row.
        choose(activity, list, 0, 2);
        dialog(activity, "deleteRecordDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newest.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("OldStation.mp3", row(list, 0, R.id.label));
    }
}
