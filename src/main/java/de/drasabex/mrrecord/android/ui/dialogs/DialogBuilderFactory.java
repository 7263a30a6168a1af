/*
 * Returns a new AlertDialog.Builder for a context, which the alert-based fragments build on.
 */
package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class DialogBuilderFactory {

    public static AlertDialog.Builder newBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

}
