package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;

public class WaitDialog extends DialogFragment {

    /**
     * The flag is static, so one flag serves every WaitDialog: create() clears it for all
     * instances, and dismiss() on any instance sets it.
     */
    private static boolean dismissRequested = false;

    public static WaitDialog create(FragmentManager pManager) {
        final WaitDialog myDialog = new WaitDialog();
        dismissRequested = false;

        try {
            pManager.beginTransaction().add(myDialog, "waitDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(WaitDialog.class.getName(), "Could not display dialog.", e);
        }

        return myDialog;
    }

    @Override
    public void dismiss() {
        try {
            dismissRequested = true;
            super.dismiss();
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), "Could not dismiss dialog.", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        setRetainInstance(true);

        final String message = getActivity().getResources().getString(R.string.tab_player_loading);
        final ProgressDialog dialog = new NoNumberProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        // Back cancels the dialog but a touch outside does not. Cancelling leads to onCancel
        // below.
        dialog.setCancelable(true);
        dialog.setMax(222222);
        dialog.setMessage(message);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (this.getDialog() != null && getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // stopPlayer is skipped when getActivity() is null, but super.onCancel still runs.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).stopPlayer();
        }

        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once dismiss() has been called, every later onResume() calls dismiss() again until the next create() clears
        // the flag.
        if (dismissRequested) {
            this.dismiss();
        }
    }
}
