/*
 * Shows a yes/no prompt with R.string.app_quit and, on yes, calls MainActivity.stopAndExit. The
 * fragment holds no data of its own, so nothing goes into the saved-state Bundle. The message is
 * fixed and can be rebuilt at any time.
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

public class ExitDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static ExitDialog create(FragmentManager pManager) {
        final ExitDialog myDialog = new ExitDialog();
        pManager.beginTransaction().add(myDialog, "exitDialog").commitAllowingStateLoss();
        return myDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        // Retaining the instance keeps this same fragment across configuration changes. This is
        // why onDestroyView clears the dismiss message.
        setRetainInstance(true);

        return DialogBuilderFactory.newBuilder(getActivity()).setMessage(R.string.app_quit)
                .setPositiveButton(R.string.global_yes, this)
                .setNegativeButton(R.string.global_no, this)
                .show();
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
        // getActivity() is cast to MainActivity, so this dialog only works where getActivity() returns one.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            ((MainActivity) getActivity()).stopAndExit();
        }
    }
}
