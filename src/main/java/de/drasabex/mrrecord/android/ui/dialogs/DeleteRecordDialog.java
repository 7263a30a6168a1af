/*
 * Asks the user to confirm deleting one recording file and, on yes, hands that file to
 * MainActivity.deleteRecording. create() stores the File in the fragment and adds the fragment
 * under the tag "deleteRecordDialog". onCreateDialog builds a yes/no alert whose message formats
 * R.string.global_delete with the file name, and both buttons report back to onClick. The File is
 * written to the saved-state Bundle and read back from it, and the fragment is retained across
 * configuration changes.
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

import java.io.File;

public class DeleteRecordDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private File recordFile;

    public static DeleteRecordDialog create(FragmentManager pManager, File pRecordFile) {
        final DeleteRecordDialog myDialog = new DeleteRecordDialog();
        myDialog.recordFile = pRecordFile;
        pManager.beginTransaction().add(myDialog, "deleteRecordDialog").commitAllowingStateLoss();
        return myDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        setRetainInstance(true);

        // Restores the File that onSaveInstanceState saved under the same key. Otherwise a recreated dialog has
        // recordFile null, and getName() throws.
        if (pSavedInstanceState != null && pSavedInstanceState.containsKey("del_item_rec_id")) {
            this.recordFile = (File) pSavedInstanceState.get("del_item_rec_id");
        }

        String message = getResources().getString(R.string.global_delete, this.recordFile.getName());

        return DialogBuilderFactory.newBuilder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.global_yes, this)
                .setNegativeButton(R.string.global_no, this)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // File is Serializable, so it fits in the Bundle. This key must stay equal to the one
        // onCreateDialog reads.
        outState.putSerializable("del_item_rec_id", this.recordFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // With a retained fragment, clearing the dismiss message keeps the dialog's teardown
            // with the view from calling the fragment's onDismiss, which would remove the fragment
            // during a configuration change.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletion goes through MainActivity. getActivity() must return one or the cast throws.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            ((MainActivity) getActivity()).deleteRecording(this.recordFile);
        }
    }
}
