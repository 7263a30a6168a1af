/*
 * Button that swaps its background drawable and text colour whenever its enabled state changes. It
 * carries the enabled flag and text through saved instance state in a Bundle that wraps the
 * parent's state, and new instances start disabled.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Button;

import de.drasabex.mrrecord.android.R;

public class DefaultButton extends Button {

    public DefaultButton(Context context) {
        super(context);
        initButtonState();
    }

    public DefaultButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtonState();
    }

    public DefaultButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initButtonState();
    }

    /**
     * Both calls go through the overridable setEnabled, so subclass overrides such as the one in
     * RecFilenameButton run here, before the subclass constructor body. The net result is a
     * disabled button with disabled styling and padding of 2 px on the left, right and bottom.
     */
    private void initButtonState() {
        setEnabled(true);
        setEnabled(false);
        setPadding(2, 0, 2, 2);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state object goes to the parent untouched. The
        // parent must receive its own nested state, not this Bundle.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setEnabled(bundle.getBoolean("buttonEnabled"));
            setText(bundle.getCharSequence("buttonText"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("buttonEnabled", isEnabled());
        bundle.putCharSequence("buttonText", getText());
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }

    /**
     * When enabling, the parent flag is set before the styling; when disabling, the styling comes
     * first. Either way, the background and text colour end up matching the flag.
     */
    @Override
    public void setEnabled(boolean enable) {
        if (enable) {
            super.setEnabled(true);
            this.setBackgroundResource(R.drawable.button_background_selector);
            setTextColor(getResources().getColor(R.color.default_orange));
        } else {
            this.setBackgroundResource(R.drawable.button_background_disabled);
            setTextColor(getResources().getColor(R.color.button_disabled));
            super.setEnabled(false);
        }
    }
}
