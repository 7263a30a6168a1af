/*
 * Offers two ways to add a station: position 0 opens AddStationEditActivity and position 1 opens
 * ChooseStationActivity. No station screen opens without network access; an error_internet message
 * appears instead. The fragment holds no state, so it is only retained, with nothing saved to a
 * Bundle.
 */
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

public class StationAddDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The fragment is added under the tag "addStationDialog" with commitAllowingStateLoss, so it
     * can be shown even after the activity saved its state.
     */
    public static StationAddDialog create(FragmentManager pManager) {
        final StationAddDialog myDialog = new StationAddDialog();
        pManager.beginTransaction().add(myDialog, "addStationDialog").commitAllowingStateLoss();
        return myDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        setRetainInstance(true);

        final AlertDialog.Builder alert = DialogBuilderFactory.newBuilder(getActivity());
        // The order of R.array.tab_stationlist_add_items must match the cases in onClick.
        alert.setItems(R.array.tab_stationlist_add_items, this);
        alert.setIcon(android.R.drawable.ic_menu_add);
        alert.setTitle(R.string.tab_stationlist_add);

        return alert.show();
    }

    @Override
    public void onDestroyView() {
        if (this.getDialog() != null && getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // dismiss() runs before the network check, so it happens on every click, including the offline
        // path.
        dismiss();

        if (!MrRecorderUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            // getSupportFragmentManager() means the host must be a support FragmentActivity. The
            // offline message replaces this list, which is already dismissed.
            MessageDialog.create(getActivity().getSupportFragmentManager(), R.string.error_internet);
            return;
        }

        Intent intent = null;

        switch (which) {
            case 0:
                // The intents are built with the application context but started from the
                // activity, so they join the activity's task and can use the transition below.
                intent = new Intent(getActivity().getApplicationContext(), AddStationEditActivity.class);
                break;

            case 1:
                intent = new Intent(getActivity().getApplicationContext(), ChooseStationActivity.class);
                break;

            default:
                // Positions beyond 1 start nothing, so the null intent is never passed to
                // startActivity.
                return;
        }

        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
