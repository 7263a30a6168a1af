/*
 * Shows a single string resource with one OK button, replacing any dialog already shown under the
 * tag "okDialog". create() sets the resource id on a new fragment, then calls
 * PlayerViewUpdater.dismissFragment for that tag before adding the new fragment under it. Failures
 * in create() and dismiss() are logged and not thrown, so callers can fire it without a try block.
 * The resource id is kept in the Bundle under "msg_key".
 */
package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.ui.PlayerViewUpdater;

public class MessageDialog extends DialogFragment {

    private int messageRes;

    public static MessageDialog create(FragmentManager pManager, int pMessageRes) {
        final MessageDialog myDialog = new MessageDialog();
        // The id is set directly on the field, before the transaction makes the fragment run
        // onCreateDialog.
        myDialog.messageRes = pMessageRes;

        try {
            PlayerViewUpdater.dismissFragment(pManager, "okDialog");
            pManager.beginTransaction().add(myDialog, "okDialog").commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(MessageDialog.class.getName(), "Could not display dialog.", e);
        }

        // The fragment is returned even when adding it threw, in which case it was never shown.
        return myDialog;
    }

    /**
     * Exceptions from super.dismiss() are logged instead of thrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), "Could not dismiss dialog.", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        // messageRes is a resource id. It is restored under the key onSaveInstanceState writes, or a recreated
        // dialog would lose its message.
        if (pSavedInstanceState != null && pSavedInstanceState.containsKey("msg_key")) {
            this.messageRes = pSavedInstanceState.getInt("msg_key");
        }

        // The neutral button has a null listener, so a tap only closes the alert.
        return DialogBuilderFactory.newBuilder(getActivity()).setMessage(this.messageRes)
                .setNeutralButton(R.string.global_ok, null)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("msg_key", this.messageRes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (this.getDialog() != null && getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
