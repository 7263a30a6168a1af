/*
 * Lets the user pick a sleep timer length from a single-choice list and passes it to
 * MainActivity.applySleepTimer. create() stores the current minutes, and getSleepIndex turns that
 * value into the preselected list position. onClick turns the picked position back into minutes.
 * Both mappings must agree with each other and with the order of R.array.sleeptimer_menuitems.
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

public class SleepTimerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The current timer in minutes, used only to preselect a list entry. It is set in create() and
     * kept through the retained instance rather than a Bundle.
     */
    private int sleepMinutes = 0;

    public static SleepTimerDialog create(FragmentManager pManager, int pSleepMinutes) {
        final SleepTimerDialog myDialog = new SleepTimerDialog();
        myDialog.sleepMinutes = pSleepMinutes;
        pManager.beginTransaction().add(myDialog, "setSleeptimerDialog").commitAllowingStateLoss();
        return myDialog;
    }

    /**
     * Maps minutes to a list position: 0, 15, 30, 60 and 120 give 0 to 4. Any other value, for
     * example 45, falls to 0 and preselects the same entry as 0 minutes.
     */
    private int getSleepIndex() {
        switch (this.sleepMinutes) {
            case 0:
                return 0;
            case 15:
                return 1;
            case 30:
                return 2;
            case 60:
                return 3;
            case 120:
                return 4;
            default:
                return 0;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {
        setRetainInstance(true);

        final AlertDialog.Builder alert = DialogBuilderFactory.newBuilder(getActivity());
        // In a single-choice list, tapping an entry calls onClick with that entry's position right
        // away. No separate OK button is needed.
        alert.setSingleChoiceItems(R.array.sleeptimer_menuitems, getSleepIndex(), this);
        alert.setIcon(android.R.drawable.ic_menu_today);
        alert.setTitle(R.string.menu_sleeptimer);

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
        // dismiss() runs before the choice is read, so it also happens for an index outside 0..4, which
        // then returns without applying anything.
        dismiss();

        int minutes = 0;
        // The cast happens before the switch, so a non-MainActivity host throws even on the
        // default path.
        MainActivity ma = (MainActivity) getActivity();

        // The reverse of getSleepIndex: for example, picking position 3 gives minutes = 60, which
        // is then applied.
        switch (which) {
            case 0:
                minutes = 0;
                break;

            case 1:
                minutes = 15;
                break;

            case 2:
                minutes = 30;
                break;

            case 3:
                minutes = 60;
                break;

            case 4:
                minutes = 120;
                break;

            default:
                return;
        }

        ma.applySleepTimer(minutes);

    }
}
