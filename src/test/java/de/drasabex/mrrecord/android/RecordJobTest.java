/*
 * Drives recording through the player screen's buttons and checks the files written and how the
 * records list shows them. Each test plays a favourite, clicks REC and waits until the file grows
 * past a minimum length. It then calls finish, which stops recording and waits for the media
 * scanner before reading the bytes back. The records helper reads file names from the records list
 * adapter, so the listed order can be compared as one string.
 */
package de.drasabex.mrrecord.android;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import de.drasabex.mrrecord.android.ui.RecFilenameButton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordJobTest extends AppTestSupport {

    private static final int REC = R.id.fragment_player_recorder_button_rec;
    private static final int STOP = R.id.fragment_player_recorder_button_stop;
    private static final int FILENAME = R.id.fragment_player_recorder_button_filename;

    /** Stops the recording and waits until the file is finished and handed to the media scanner. */
    private static byte[] finish(MainActivity activity, File file) throws Exception {
        click(activity, STOP);
        // Reading before the path shows up could race the writer that is still filling the file.
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Only the first two bytes are checked: 0xFF, then a byte whose top three bits are all
        // set. An empty file fails here with an index error, not an assertion.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals(0xE0, bytes[1] & 0xE0);
        return bytes;
    }

    /**
     * Joins the adapter's file names in adapter order, each followed by ';'. Two rows give
     * "b.mp3;a.mp3;", and an empty list gives an empty string.
     */
    private static String records(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.fragment_records_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((File) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void recButtonRecordsUniqueFilesThatTheRecordsListShows() throws Exception {
        MainActivity activity = playFavourite("Rec Stand-in", true);
        File first = new File(data().getRecPath(), "Rec Stand-in.mp3");
        click(activity, REC);
        // 4000 bytes is only a floor, so that some audio exists before recording is stopped.
        waitFor(() -> first.length() > 4000);
        byte[] bytes = finish(activity, first);
        assertEquals("Rec Stand-in.mp3;", records(activity));

        // The plain name is already taken, so the second recording must get the _01 suffix instead
        // of reusing the first file.
        File second = new File(data().getRecPath(), "Rec Stand-in_01.mp3");
        click(activity, REC);
        // Asserted straight after the click, with no wait.
        assertTrue(second.exists());
        ListView stations = (ListView) activity.findViewById(R.id.fragment_stationlist_list);
        // Choosing another station while recording must be refused with a dialog, and the
        // recording must keep running.
        stations.performItemClick(stations.getAdapter().getView(0, null, stations), 0, 0);
        assertEquals("Not possible while recording.", shadowOf(dialog(activity, "okDialog")).getMessage().toString());
        assertTrue(player().isRecording());
        waitFor(() -> second.length() > 4000);
        finish(activity, second);
        // Newest first: the second file is listed before the first.
        assertEquals("Rec Stand-in_01.mp3;Rec Stand-in.mp3;", records(activity));
        // The first file's bytes are unchanged, so the second recording neither overwrote it nor
        // appended to it.
        assertArrayEquals(bytes, Files.readAllBytes(first.toPath()));
    }

    @Test
    public void fileNameButtonNamesTheRecordingAfterTheSongTitle() throws Exception {
        MainActivity activity = playFavourite("Title Stand-in", false);
        // Before any song title has arrived, the filename button shows a toast and stays
        // unchecked.
        click(activity, REC);
        click(activity, FILENAME);
        assertEquals("No song title yet, so the file cannot be named after it.", ShadowToast.getTextOfLatestToast());
        assertFalse(((RecFilenameButton) activity.findViewById(FILENAME)).isChecked());

        playLocalStream();
        // The button is tried again only once the player shows a song title.
        waitFor(() -> text(activity, R.id.fragment_player_song_name).startsWith("Stand-in Song"));
        click(activity, FILENAME);
        assertTrue(((RecFilenameButton) activity.findViewById(FILENAME)).isChecked());
        assertTrue(data().isSongInfoAsFilename());
        String name = text(activity, R.id.fragment_player_recorder_file);
        // The name must be the song title followed by a space, digits and .mp3.
        assertTrue(name, name.matches("Stand-in Song \\d+\\.mp3"));
        File file = new File(data().getRecPath(), name);
        finish(activity, file);
        // No file is left under the station's name, so the recording exists only under its new
        // name.
        assertFalse(new File(data().getRecPath(), "Title Stand-in.mp3").exists());
        assertTrue(records(activity).contains(name));
    }
}
