/*
 * Builds and shows the player's popup menu and handles its item clicks, keeping at most one menu
 * open at a time. show dismisses any earlier menu, then adds a sleep timer entry and an identify
 * entry. The sleep timer title includes the remaining minutes while a timer runs. The identify
 * entry appears only when an identify intent is found and the activity is streaming. release
 * dismisses the menu and drops the activity, after which show and clicks do nothing.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.MrRecorderUtils;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.ui.dialogs.SleepTimerDialog;

public class PlayerPopupMenu implements PopupMenu.OnMenuItemClickListener {
    /**
     * Set to null by release; show and onMenuItemClick check it before use.
     */
    private MainActivity activity;

    private PopupMenu popupMenu;

    public PlayerPopupMenu(MainActivity activity) {
        this.activity = activity;

        this.popupMenu = null;
    }

    public void dismissMenu() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        popupMenu = null;
    }

    public void show(View parentView) {
        //dismiss current menu
        dismissMenu();

        if (activity == null) {
            return;
        }

        popupMenu = new PopupMenu(activity, parentView);

        String sleepTimerTitle = activity.getString(R.string.menu_sleeptimer);
        int sleepTimerMinutes = activity.getSleepTimer().getRemainingMinutes();

        // Example: 12 remaining minutes appends " (12 min)" to the sleep timer string, while zero
        // or less leaves the plain title.
        if (sleepTimerMinutes > 0) {
            sleepTimerTitle += " (" + sleepTimerMinutes + " min)";
        }

        // Item ids 100 and 200 are matched in onMenuItemClick, so changing one here means changing
        // it there too.
        popupMenu.getMenu().add(Menu.NONE, 100, 0, sleepTimerTitle);

        Intent identifyIntent = MrRecorderUtils.findShazamIntent(activity);
        if (identifyIntent != null && activity.isStreaming()) {
            popupMenu.getMenu().add(Menu.NONE, 200, 0, R.string.menu_mid);
        }

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    public void release() {
        dismissMenu();
        activity = null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (activity == null) {
            return false;
        }

        switch (menuItem.getItemId()) {
            case 100:
                SleepTimerDialog.create(activity.getSupportFragmentManager(), activity.getSleepTimer()
                        .getMinutes());
                break;
            case 200:
                // The intent is looked up again at click time rather than reused from show; if
                // none is found, nothing starts. Both ids end by returning true, which marks the
                // click as handled.
                Intent intent = MrRecorderUtils.findShazamIntent(activity);
                if (intent != null) {
                    activity.startActivity(intent);
                }
        }

        return true;
    }
}
