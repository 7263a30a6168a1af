/*
 * Compares a first launch with a later one. A first launch shows three tabs kept in step with the
 * view pager, the five default favourites, a swipe hint toast and a storage permission request. A
 * later launch, with a stored favourite and last item and storage granted, shows the stored list
 * with neither the hint nor the request. favourites reads station names from the list adapter in
 * order.
 */
package de.drasabex.mrrecord.android;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.drasabex.mrrecord.android.data.UrlListItem;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends AppTestSupport {

    private static List<String> favourites(MainActivity activity) {
        ListView list = activity.findViewById(R.id.fragment_stationlist_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((UrlListItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void firstStartShowsTabsDefaultsHintAndAsksForStorage() throws Exception {
        var activity = launch();
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        String[] tags = {"stationlist_tab_id", "player_tab_id", "records_tab_id"};
        int[] labels = {R.string.tab_stationlist, R.string.tab_player, R.string.tab_records};
        for (int i = 0; i < 3; i++) {
            // Each tab's title is read from its indicator view, found by tag.
            TextView title = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorAsView().findViewById(android.R.id.title);
            assertEquals(activity.getString(labels[i]), title.getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager opens on page 1, the player tab's page.
        assertEquals(1, pager.getCurrentItem());
        // The link works both ways: changing the tab moves the pager, and changing the pager
        // selects the tab.
        tabs.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals("stationlist_tab_id", tabs.getCurrentTabTag());

        assertEquals(asList("TOPradio", "Muzyczne Radio", "RBB Fritz", "Raggakings", "FM4"), favourites(activity));
        assertEquals(activity.getString(R.string.global_swipe_hint), ShadowToast.getTextOfLatestToast());
        // Only inclusion is checked, so other permissions may be in the same request.
        assertTrue(asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void laterStartsShowTheStoredListWithoutHintOrRequest() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        data().addUrl(new UrlListItem(standIn + "/stream", "Stand-in"));
        data().setLastItem(data().getUrlList().get(0));
        var activity = launch();
        // The added station is expected at the head of the list.
        assertEquals("Stand-in", favourites(activity).get(0));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
