/*
 * Offers the actions for one recording as a list titled with the file name: item 0 plays it in an
 * external viewer, item 1 shares it through RecordSharer, and item 2 opens DeleteRecordDialog for
 * it. create() sets the File on the fragment and adds it under "chooseRecordDialog". The File is
 * not put in a Bundle. It comes only from create(), and setRetainInstance(true) keeps the same
 * instance, with its field, across configuration changes. onClick closes this list before it runs
 * the chosen action.
 */
package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import de.drasabex.radio.Utils;
import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.sharing.RecordSharer;
import de.drasabex.mrrecord.android.provider.MusicFileProvider;

import java.io.File;

public class RecordChoiceDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private File recordFile;

    public static RecordChoiceDialog create(FragmentManager pManager, File pRecordFile) {
        final RecordChoiceDialog myDialog = new RecordChoiceDialog();
        myDialog.recordFile = pRecordFile;
        pManager.beginTransaction().add(myDialog, "chooseRecordDialog").commitAllowingStateLoss();
        return myDialog;
    }

    private void playRecord(File pRecordFile) {
        // getActivity() is cast to MainActivity, so this only works where getActivity() returns one. Playback is
        // refused while a recording runs.
        if (((MainActivity) getActivity()).isRecording()) {
            // While MainActivity reports a recording in progress, an error message is shown
            // instead and nothing is stopped or started.
            MessageDialog.create(getFragmentManager(), R.string.error_record_active);
            return;
        }

        try {
            // Stop the currently active player.
            ((MainActivity) getActivity()).stopStreamingKeepState();
            // Utils.sleep(300) runs between stopping the stream and launching the viewer.
            Utils.sleep(300);

            // Only the file name, not its path, goes to MusicFileProvider.getUri.
            Uri intentUri = MusicFileProvider.getUri(pRecordFile.getName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI without
            // any storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(intentUri, MusicFileProvider.getMimeType());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), "Exception occoured.", e);
            // Any failure here, including no app that can handle the intent, ends in this generic
            // error dialog.
            MessageDialog.create(getFragmentManager(), R.string.error_general);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        setRetainInstance(true);

        final AlertDialog.Builder alert = DialogBuilderFactory.newBuilder(getActivity());
        // The positions in R.array.tab_records_menu must match the cases in onClick: 0 is play, 1
        // is share, 2 is delete.
        alert.setItems(R.array.tab_records_menu, this);
        alert.setIcon(android.R.drawable.ic_menu_directions);
        alert.setTitle(this.recordFile.getName());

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
        dismiss();

        switch (which) {
            case 0:
                playRecord(this.recordFile);
                break;

            case 1:
                new RecordSharer(getActivity()).share(this.recordFile);
                break;

            case 2:
                // The confirmation is a separate fragment holding the same File, so the deletion
                // itself happens only if the user then says yes.
                DeleteRecordDialog.create(getFragmentManager(), this.recordFile);
                break;

            default:
                break;
        }
    }
}
