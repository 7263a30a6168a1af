package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;

import java.io.File;

/**
 * Yes/no confirmation before deleting one record file. The negative button leads to no action
 * here.
 */
public class DeleteRecordDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private File recordFile;

    public static DeleteRecordDialog create(FragmentManager pManager, File pRecordFile) {
        final DeleteRecordDialog myDialog = new DeleteRecordDialog();
        myDialog.recordFile = pRecordFile;
        pManager.a().a(myDialog, "deleteRecordDialog").d();
        return myDialog;
    }

    @Override
    public Dialog c(Bundle pSavedInstanceState) {
        c(true);

        // Restores the File that e() saved under the same key. Otherwise a recreated dialog has
        // recordFile null, and getName() throws.
        if (pSavedInstanceState != null && pSavedInstanceState.containsKey("del_item_rec_id")) {
            this.recordFile = (File) pSavedInstanceState.get("del_item_rec_id");
        }

        // global_delete takes the file name, without its directory, as its format argument.
        String message = n().getString(R.string.global_delete, this.recordFile.getName());

        return DialogBuilderFactory.newBuilder(m()).setMessage(message)
                .setPositiveButton(R.string.global_yes, this)
                .setNegativeButton(R.string.global_no, this)
                .show();
    }

    @Override
    public void e(Bundle outState) {
        outState.putSerializable("del_item_rec_id", this.recordFile);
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
        // Deletion goes through MainActivity. m() must return one or the cast throws.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            ((MainActivity) m()).deleteRecording(this.recordFile);
        }
    }
}
