/*
 * Opens the sleep timer dialog from the player menu again and again. It checks that each item sets
 * the matching minutes and that the current choice is checked the next time the dialog opens.
 */
package de.drasabex.mrrecord.android;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SleepTimerDialogTest extends AppTestSupport {

    @Test
    public void itemsMapToMinutesAndTheCurrentOneIsPreselected() throws Exception {
        MainActivity activity = launch();
        int[] minutes = {0, 15, 30, 60, 120};
        // Counts down from 4 to -1. The first pass expects item 0 checked, and each later pass
        // expects the item picked on the pass before, index + 1. The -1 pass only checks that item
        // 0 is selected after minutes were set to 0.
        for (int index = 4; index >= -1; index--) {
            click(activity, R.id.fragment_player_menu_button);
            // 100 is the id of the menu item that opens the dialog.
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(100, 0);
            AlertDialog dialog = dialog(activity, "setSleeptimerDialog");
            assertEquals(index == 4 ? 0 : index + 1, dialog.getListView().getCheckedItemPosition());
            if (index >= 0) {
                shadowOf(dialog).clickOnItem(index);
                assertEquals(minutes[index], activity.getSleepTimer().getMinutes());
            }
        }
    }
}
