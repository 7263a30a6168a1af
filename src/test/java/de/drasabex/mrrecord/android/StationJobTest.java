/*
 * Tests how stations are loaded and added. A StationUpdater fetches a catalogue, keeps only
 * entries marked for Android and stores them with their version. The tests check the stored list,
 * a repeat run that changes nothing, and a failed request that stores nothing. Stations are added
 * through the add dialog, either by hand, where the fields are checked and the address resolved,
 * or from the catalogue list, which is sorted and filtered. A long press deletes a favourite only
 * after confirmation.
 */
package de.drasabex.mrrecord.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.drasabex.bdk.data.Station;
import de.drasabex.mrrecord.android.adapter.StationListAdapter;
import de.drasabex.mrrecord.android.data.StationUpdater;
import de.drasabex.mrrecord.android.data.UrlListItem;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StationJobTest extends AppTestSupport {

    /** Also waits for the start's update to save its result. */
    static void waitForCatalogue() throws Exception {
        waitFor(() -> updaterLogged("Successfully updated station list.") && Integer.valueOf(7).equals(data().getStationListVersion()));
    }

    /**
     * Casts each item to Station, so it fits only adapters that hold stations.
     */
    private static List<String> names(ListAdapter stations) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stations.getCount(); i++) {
            names.add(((Station) stations.getItem(i)).getName());
        }
        return names;
    }

    private static List<String> catalogue() {
        // Wraps the stored stations in a fresh adapter, so the order checked is the adapter's
        // order.
        return names(new StationListAdapter(context(), data().getAvailableStations()));
    }

    /**
     * Item 0 of the add dialog opens the form for entry by hand and item 1 opens the catalogue
     * list. runStarted returns whichever activity was started.
     */
    private static Activity addDialogItem(MainActivity activity, int item) throws Exception {
        activity.findViewById(R.id.fragment_stationlist_button_add).performClick();
        shadowOf(dialog(activity, "addStationDialog")).clickOnItem(item);
        idle();
        return runStarted(activity);
    }

    private static AddStationEditActivity submit(MainActivity activity, String name, String url) throws Exception {
        AddStationEditActivity form = (AddStationEditActivity) addDialogItem(activity, 0);
        form.<EditText>findViewById(R.id.activity_add_station_edit_name).setText(name);
        form.<EditText>findViewById(R.id.activity_add_station_edit_url).setText(url);
        form.findViewById(R.id.activity_add_station_button_add).performClick();
        return form;
    }

    private static String shownFirst(MainActivity activity) {
        ListView list = activity.findViewById(R.id.fragment_stationlist_list);
        // Reads a laid-out child, so the list must already be drawn; child 0 is the first visible
        // row.
        return ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void startStoresNewerAndroidStationsAndOnlyLogsFailures() throws Exception {
        waitForCatalogue();
        var stored = data().getAvailableStations();
        assertEquals(asList("Stand-in Radio", "Stand-in Moved", "Stand-in Playlist"), catalogue());
        new StationUpdater(context()).update();
        waitFor(() -> updaterLogged("Stations up-to-date."));
        // assertSame shows the up-to-date run kept the very same stored list object.
        assertSame(stored, data().getAvailableStations());

        // Clearing both values and pointing the api property at a refused address shows that a
        // failed request leaves them null.
        data().setStationListVersion(null);
        data().setAvailableStations(null);
        var api = System.getProperty("mrrecorder.api");
        System.setProperty("mrrecorder.api", NetRulesTest.refusedUrl());
        try {
            new StationUpdater(context()).update();
            waitFor(() -> updaterLogged("Could not get stations from api."));
        } finally {
            // The finally block puts the old property back even when waiting fails, so later tests
            // reach the normal api.
            System.setProperty("mrrecorder.api", api);
        }
        assertNull(data().getStationListVersion());
        assertNull(data().getAvailableStations());
    }

    @Test
    public void updaterComparesTheStationVersionAndKeepsAndroidEntries() throws Exception {
        waitForCatalogue();
        StationUpdater updater = new StationUpdater(context());
        // The station version 7 matches the stored one, so nothing is fetched and only up-to-date
        // is logged.
        updater.onSuccess(new JSONObject("{dataVersion:[{data:'genre',version:9},{data:'station',version:7}]}"));
        assertTrue(updaterLogged("Stations up-to-date."));
        // Only entries whose android field is '1' are kept, so B is dropped and A is the whole
        // catalogue.
        updater.onSuccess(new JSONObject("{station:[{name:'A',location:'',url:'',android:'1'},{name:'B',location:'',url:'',android:'0'}]}"));
        assertEquals(asList("A"), catalogue());
    }

    @Test
    public void addingByHandChecksFieldsResolvesAndShowsItOnTop() throws Exception {
        var required = context().getString(R.string.error_field_required);
        var stream = standIn + "/stream";
        var activity = launch();
        // An empty name puts the required error on the name field. A filled name with an empty
        // address then puts it on the address field.
        var form = submit(activity, "", stream);
        EditText name = form.findViewById(R.id.activity_add_station_edit_name);
        EditText url = form.findViewById(R.id.activity_add_station_edit_url);
        assertEquals(required, String.valueOf(name.getError()));
        name.setText("Direct");
        url.setText("");
        form.findViewById(R.id.activity_add_station_button_add).performClick();
        assertEquals(required, String.valueOf(url.getError()));

        // Three forms are submitted back to back: a playlist address, which must resolve to the
        // stream it lists; a name already stored; and an unreachable address. Their toasts can
        // come in any order, hence one combined wait.
        var playlist = submit(activity, "Playlist", standIn + "/listen.pls");
        submit(activity, "FM4", stream);
        submit(activity, "Nowhere", NetRulesTest.refusedUrl());
        waitFor(() -> playlist.isFinishing() && ShadowToast.showedToast(context().getString(R.string.error_exists))
                && ShadowToast.showedToast(context().getString(R.string.error_add)));
        var direct = submit(activity, "Direct", stream);
        waitFor(direct::isFinishing);
        var stored = data().getUrlList();
        // 7 is the five defaults plus Direct and Playlist. The duplicate and the failed entry are
        // not stored, and the newest is first.
        assertEquals(7, stored.size());
        assertEquals("[Direct - " + stream + ", Playlist - " + stream + "]", stored.subList(0, 2).toString());
        // Pause and resume make the list reload the stored favourites before its first row is
        // read.
        main.pause().resume();
        idle();
        assertEquals("Direct", shownFirst(activity));
    }

    @Test
    public void catalogueListsSortedFiltersAndAddsTheTappedOne() throws Exception {
        waitForCatalogue();
        ChooseStationActivity choose = (ChooseStationActivity) addDialogItem(launch(), 1);
        waitFor(() -> choose.getListAdapter() != null);
        assertEquals(asList("Stand-in Moved", "Stand-in Playlist", "Stand-in Radio"), names(choose.getListAdapter()));
        EditText search = choose.findViewById(R.id.activity_choose_station_search);
        // A term in none of the three names still leaves all three, so the filter looks at more
        // than the name.
        search.setText("loop");
        assertEquals(3, choose.getListAdapter().getCount());
        search.setText("Radio");
        assertEquals(asList("Stand-in Radio"), names(choose.getListAdapter()));
        var list = choose.getListView();
        // Tapping adds the station to the front of the favourites and closes the screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(choose::isFinishing);
        assertEquals("Stand-in Radio - " + standIn + "/stream", data().getUrlList().get(0).toString());
    }

    @Test
    public void fallbackCatalogueJoinsAllThreeSourcesAndFiltersIgnoringCase() throws Exception {
        waitForCatalogue();
        // With no stored stations, the screen falls back to its built-in sources, 4 + 6 + 3
        // entries sorted by name.
        data().setAvailableStations(null);
        ChooseStationActivity choose = Robolectric.buildActivity(ChooseStationActivity.class).setup().get();
        waitFor(() -> choose.getListAdapter() != null);
        List<String> names = names(choose.getListAdapter());
        assertEquals(4 + 6 + 3, names.size());
        assertTrue(names.containsAll(asList("Harbour Jazz Radio", "Radio Morava", "Radyo Bir")));
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
        // An upper-case term matching three entries shows that the filter ignores case.
        choose.<EditText>findViewById(R.id.activity_choose_station_search).setText("TURKISH");
        assertEquals(3, choose.getListAdapter().getCount());
    }

    @Test
    public void longPressAsksAndDeletesOnlyOnYes() throws Exception {
        waitForCatalogue();
        data().addUrl(new UrlListItem(standIn + "/stream", "Keep"));
        data().addUrl(new UrlListItem(standIn + "/stream", "Gone"));
        var activity = launch();
        ListView list = activity.findViewById(R.id.fragment_stationlist_list);
        // The negative button must leave the row in place, and the positive one then removes it.
        // Each pass first checks that "Gone" is on top.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertEquals("Gone", shownFirst(activity));
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            dialog(activity, "deleteDialog").getButton(button).performClick();
            idle();
        }
        assertEquals("Keep", shownFirst(activity));
        // Data is reloaded after the statics are reset, which shows the deletion was saved and not
        // only shown.
        resetStatics();
        assertFalse(data().containsName("Gone"));
        assertTrue(data().containsName("Keep"));
    }
}
