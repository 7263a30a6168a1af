/*
 * A ProgressDialog that uses reflection to hide the numeric progress text of its base class. The
 * rest of the behaviour is the base class's own.
 */
package de.drasabex.mrrecord.android.ui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

public class NoNumberProgressDialog extends ProgressDialog {

    public NoNumberProgressDialog(Context pContext) {
        super(pContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // The lookup starts from getClass().getSuperclass(). For a direct instance that is
            // ProgressDialog, whose private fields are searched by name.
            Class<?> superclass = getClass().getSuperclass();

            Field[] fields = superclass.getDeclaredFields();

            for (Field f : fields) {

                String name = f.getName();

                // Hide the progress number text view of the base ProgressDialog.
                if (name.equalsIgnoreCase("mProgressNumber")) {

                    // The field is private, so access must be opened first. If no field matches,
                    // the loop ends and the number stays visible.
                    f.setAccessible(true);

                    TextView mProgressNumber = (TextView) f.get(this);

                    mProgressNumber.setVisibility(View.GONE);

                }

            }

        }
        catch (Exception e) {

            // Any reflection failure, or a null view, lands here. It is printed, and the dialog
            // still shows with the number.
            e.printStackTrace();

        }

    }
}
