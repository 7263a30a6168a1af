package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import de.drasabex.mrrecord.android.AddStationEditActivity;
import de.drasabex.mrrecord.android.ChooseStationActivity;
import de.drasabex.mrrecord.android.MrRecorderUtils;
import de.drasabex.mrrecord.android.R;

/**
 * Two-entry chooser for adding a station. Opening either screen first requires network access.
 */
public class StationAddDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static StationAddDialog create(FragmentManager pManager) {
        final StationAddDialog myDialog = new StationAddDialog();
        pManager.a().a(myDialog, "addStationDialog").d();
        return myDialog;
    }

    @Override
    public Dialog c(Bundle pSavedInstanceState) {
        c(true);

        final AlertDialog.Builder alert = DialogBuilderFactory.newBuilder(m());
        alert.setItems(R.array.tab_stationlist_add_items, this);
        alert.setIcon(android.R.drawable.ic_menu_add);
        alert.setTitle(R.string.tab_stationlist_add);

        return alert.show();
    }

    @Override
    public void h() {
        if (this.c() != null && t()) {
            this.c().setDismissMessage(null);
        }

        super.h();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // b() runs before the network check, so it happens on every click, including the offline
        // path.
        b();

        // This is checked before which is read, so when offline every item, even an unknown index,
        // ends in the error_internet message.
        if (!MrRecorderUtils.isNetworkAvailable(m().getApplicationContext())) {
            MessageDialog.create(m().f(), R.string.error_internet);
            return;
        }

        Intent intent = null;

        // Indexes follow the order of tab_stationlist_add_items. Reordering that array means
        // changing these cases.
        switch (which) {
            case 0:
                intent = new Intent(m().getApplicationContext(), AddStationEditActivity.class);
                break;

            case 1:
                intent = new Intent(m().getApplicationContext(), ChooseStationActivity.class);
                break;

            default:
                return;
        }

        m().startActivity(intent);
        m().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
