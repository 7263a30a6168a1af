/*
 * Image button counterpart of the styled button. It changes only its background drawable with the
 * enabled state, saves and restores the enabled flag around the parent's state in a Bundle, and
 * starts out disabled.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import de.drasabex.mrrecord.android.R;

public class DefaultImageButton extends ImageButton {

    public DefaultImageButton(Context context) {
        super(context);
        initButtonState();
    }

    public DefaultImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtonState();
    }

    public DefaultImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initButtonState();
    }

    /**
     * Both calls go through the overridable setEnabled, so a subclass override such as the one in
     * PathImageButton also runs during construction. The net result is a disabled button with the
     * disabled background.
     */
    private void initButtonState() {
        setEnabled(true);
        setEnabled(false);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A restored Bundle sets the enabled flag first, which reapplies the matching background,
        // and then the parent's nested state is handed on.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setEnabled(bundle.getBoolean("buttonEnabled"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("buttonEnabled", isEnabled());
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (enable) {
            super.setEnabled(true);
            setBackgroundResource(R.drawable.button_background_selector);
        } else {
            setBackgroundResource(R.drawable.button_background_disabled);
            super.setEnabled(false);
        }
    }
}
