/*
 * Asks the user to confirm deleting one station entry (a UrlListItem) and, on yes, passes it to
 * MainActivity.deleteStation. create() sets the item directly on a new fragment and adds the
 * fragment under the tag "deleteDialog". The yes/no alert shows R.string.global_delete formatted
 * with the item's name, and both buttons call onClick. The item survives recreation through the
 * Bundle key "del_item_id", and the fragment instance is retained.
 */
package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.data.UrlListItem;

public class DeleteUrlDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private UrlListItem urlItem;

    public static DeleteUrlDialog create(FragmentManager pManager, UrlListItem pUrlItem) {
        final DeleteUrlDialog myDialog = new DeleteUrlDialog();
        myDialog.urlItem = pUrlItem;
        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // but such a transaction may then be lost on restore.
        pManager.beginTransaction().add(myDialog, "deleteDialog").commitAllowingStateLoss();
        return myDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        setRetainInstance(true);

        // Restores the item that onSaveInstanceState wrote under the same key. Without it a recreated dialog has
        // urlItem null, and getName() throws.
        if (pSavedInstanceState != null && pSavedInstanceState.containsKey("del_item_id")) {
            this.urlItem = (UrlListItem) pSavedInstanceState.get("del_item_id");
        }

        String message = getResources().getString(R.string.global_delete, this.urlItem.getName());

        return DialogBuilderFactory.newBuilder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.global_yes, this)
                .setNegativeButton(R.string.global_no, this)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putSerializable requires UrlListItem to be Serializable. The key must stay equal to the
        // one read in onCreateDialog.
        outState.putSerializable("del_item_id", this.urlItem);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts. "No" calls onClick as well but does nothing, and the
        // alert closes on its own.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            ((MainActivity) getActivity()).deleteStation(this.urlItem);
        }
    }
}
