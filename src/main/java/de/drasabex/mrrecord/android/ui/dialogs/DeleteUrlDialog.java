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

/**
 * Yes/no confirmation for one UrlListItem. Only the positive button leads to an action.
 */
public class DeleteUrlDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private UrlListItem urlItem;

    public static DeleteUrlDialog create(FragmentManager pManager, UrlListItem pUrlItem) {
        final DeleteUrlDialog myDialog = new DeleteUrlDialog();
        myDialog.urlItem = pUrlItem;
        pManager.a().a(myDialog, "deleteDialog").d();
        return myDialog;
    }

    @Override
    public Dialog c(Bundle pSavedInstanceState) {
        c(true);

        // Restores the item that e() wrote under the same key. Without it a recreated dialog has
        // urlItem null, and getName() throws.
        if (pSavedInstanceState != null && pSavedInstanceState.containsKey("del_item_id")) {
            this.urlItem = (UrlListItem) pSavedInstanceState.get("del_item_id");
        }

        // global_delete takes the item name as its format argument.
        String message = n().getString(R.string.global_delete, this.urlItem.getName());

        return DialogBuilderFactory.newBuilder(m()).setMessage(message)
                .setPositiveButton(R.string.global_yes, this)
                .setNegativeButton(R.string.global_no, this)
                .show();
    }

    @Override
    public void e(Bundle outState) {
        // putSerializable requires UrlListItem to be Serializable. The key must stay equal to the
        // one read in c(Bundle).
        outState.putSerializable("del_item_id", this.urlItem);
        super.e(outState);
    }

    @Override
    public void h() {
        if (c() != null && t()) {
            c().setDismissMessage(null);
        }
        super.h();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            ((MainActivity) m()).selectStation(this.urlItem);
        }
    }
}
