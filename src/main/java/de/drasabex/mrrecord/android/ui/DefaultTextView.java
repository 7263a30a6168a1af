/*
 * Text view that keeps its displayed text across saved instance state, storing it beside the
 * parent's own state in a Bundle.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DefaultTextView extends TextView {

    public DefaultTextView(Context context) {
        super(context);
    }

    public DefaultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // For a Bundle from onSaveInstanceState, the text is restored first and then the nested
        // parent state is passed on. Any other state object goes to the parent as is.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setText(bundle.getCharSequence("textViewText"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("textViewText", getText());
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }
}
