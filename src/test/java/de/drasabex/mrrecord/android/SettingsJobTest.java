/*
 * Covers settings that outlive one screen: choosing the record folder through the path button,
 * reloading settings after static state is reset, rewriting an obsolete stream address on resume,
 * and removing favourites by name. The path test chains three activities. The main screen starts
 * the path screen, whose custom option starts a folder picker, and the picker's result is fed back
 * by hand. assertKeptAfterRestart reloads data after resetStatics and checks every value the
 * restart test stored.
 */
package de.drasabex.mrrecord.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import net.bgreco.DirectoryPicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;

import de.drasabex.mrrecord.android.data.RecordDirectory;
import de.drasabex.mrrecord.android.data.UrlListItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobTest extends AppTestSupport {

    private static final String OLD_URL = "http://muzyczneradio.pl:9900";

    /**
     * Clicks every Button whose text equals the label exactly. findViewsWithText also matches
     * labels that only contain the text, and other view types, so the filter narrows the hits. If
     * nothing matches, nothing is clicked.
     */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(view -> view instanceof Button && ((Button) view).getText().toString().equals(text)).forEach(View::performClick);
        idle();
    }

    /**
     * runStarted returns the activity the click started, so it must come after the click.
     */
    private static ChangeRecordPathActivity openPath(MainActivity activity) throws Exception {
        activity.findViewById(R.id.fragment_player_recorder_button_path).performClick();
        return (ChangeRecordPathActivity) runStarted(activity);
    }

    private void assertKeptAfterRestart(File folder) throws Exception {
        resetStatics();
        var kept = data();
        // 6 is the five default favourites plus the one the restart test added, which is expected
        // at the head of the list.
        assertEquals(6, kept.getUrlList().size());
        assertEquals("Kept - " + standIn + "/stream", kept.getUrlList().get(0) + "");
        assertEquals("Kept", kept.getLastItem().getName());
        assertEquals(folder, kept.getRecPath());
        assertTrue(kept.isSongInfoAsFilename());
        // Version 7 and three stations come from the catalogue load. This is why the restart test
        // waits for that load before saving.
        assertEquals(Integer.valueOf(7), kept.getStationListVersion());
        assertEquals(3, kept.getAvailableStations().size());
    }

    @Test
    public void pathButtonPicksAFolderAndOkStoresIt() throws Exception {
        // With storage granted, the path button can become enabled, which the waitFor below polls
        // for.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data().setLastItem(new UrlListItem(standIn + "/stream", "Stand-in"));
        var activity = launch();
        // the resume thread's view updates are lost if Robolectric laid the pages out after it
        main.pause().resume();
        waitFor(() -> activity.findViewById(R.id.fragment_player_recorder_button_path).isEnabled());

        var change = openPath(activity);
        assertTrue(change.<RadioButton>findViewById(R.id.dirchooser_radio_default).isChecked());
        change.findViewById(R.id.dirchooser_radio_custom).performClick();
        var pick = shadowOf(change).getNextStartedActivityForResult().intent;
        // The picker starts at the filesystem root, and "Choose this folder" accepts that folder
        // as it stands.
        assertEquals("/", pick.getStringExtra("startDir"));
        var picker = Robolectric.buildActivity(DirectoryPicker.class, pick).setup().get();
        tap(picker, "Choose this folder");
        // The result is handed over by hand because the picker was built as a separate activity.
        shadowOf(change).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("/", change.<TextView>findViewById(R.id.dirchooser_radio_custom_textview).getText().toString());
        tap(change, "OK");
        assertEquals(new File("/"), data().getRecPath());

        // Reopening shows the stored custom folder selected, and browsing starts from that folder.
        change = openPath(activity);
        assertTrue(change.<RadioButton>findViewById(R.id.dirchooser_radio_custom).isChecked());
        change.findViewById(R.id.dirchooser_button_browse).performClick();
        assertEquals("/", shadowOf(change).getNextStartedActivityForResult().intent.getStringExtra("startDir"));
        change.findViewById(R.id.dirchooser_radio_default).performClick();
        // Switching to default and then cancelling leaves the stored folder as it was.
        tap(change, "Cancel");
        assertEquals(new File("/"), data().getRecPath());

        change = openPath(activity);
        change.findViewById(R.id.dirchooser_radio_default).performClick();
        tap(change, "OK");
        // Default plus OK stores the default record directory again.
        assertEquals(RecordDirectory.getRecordDirectory(), data().getRecPath());
    }

    @Test
    public void settingsSurviveARestartFromEitherFile() throws Exception {
        // Saving before the catalogue exists would leave the version and station checks with
        // nothing to find.
        StationJobTest.waitForCatalogue();
        var folder = new File(context().getFilesDir(), "records");
        var settings = data();
        settings.addUrl(new UrlListItem(standIn + "/stream", "Kept"));
        settings.setLastItem(settings.getUrlList().get(0));
        settings.setRecPath(folder);
        settings.setSongInfoAsFilename(true);
        settings.save(context());

        // The file in the record directory is deleted first and the app-private file second. All
        // values must load after each deletion, and the second delete also shows the private file
        // was still there.
        assertTrue(new File(RecordDirectory.getRecordDirectory(), "mr_stations.dat").delete());
        assertKeptAfterRestart(folder);
        assertTrue(context().deleteFile("mrrecorder.dat"));
        assertKeptAfterRestart(folder);
    }

    @Test
    public void resumeMigratesTheOldStreamUrl() throws Exception {
        // Both the list entry at index 1 and the last item get the old address, so the rewrite
        // must cover both places.
        data().getUrlList().set(1, new UrlListItem(OLD_URL, "Muzyczne Radio"));
        data().setLastItem(new UrlListItem(OLD_URL, "Muzyczne Radio"));
        launch();
        // The rewrite is not finished when launch returns, so the test polls until the last item
        // changes.
        waitFor(() -> !data().getLastItem().getUrl().equals(OLD_URL));
        assertEquals("http://stream3.nadaje.com:9000", data().getLastItem().getUrl());
        assertEquals("Muzyczne Radio - http://stream3.nadaje.com:9000", data().getUrlList().get(1).toString());
    }

    @Test
    public void favouritesAreFoundAndRemovedByName() {
        var favourites = data();
        // Removal goes by name, since the given URL need not match the stored one. An unknown name
        // removes nothing, so 4 of the 5 defaults remain.
        favourites.removeUrl(new UrlListItem(standIn + "/stream", "FM4"));
        favourites.removeUrl(new UrlListItem(standIn + "/stream", "Unknown"));
        assertFalse(favourites.containsName("FM4"));
        assertTrue(favourites.containsName("RBB Fritz"));
        assertEquals(4, favourites.getUrlList().size());
    }
}
