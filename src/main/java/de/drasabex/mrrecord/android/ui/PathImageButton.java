/*
 * Image button that shows a selected or unselected path icon to match its enabled state, in
 * addition to the parent's background change.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import de.drasabex.mrrecord.android.R;

public class PathImageButton extends DefaultImageButton {

    public PathImageButton(Context context) {
        super(context);
    }

    public PathImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This override already runs from the parent constructor's setEnabled calls, so a new button
     * shows the unselected icon.
     */
    @Override
    public void setEnabled(boolean enable) {
        if (enable) {
            super.setEnabled(true);
            setImageResource(R.drawable.ic_recpath_selected);
        } else {
            setImageResource(R.drawable.ic_recpath_unselected);
            super.setEnabled(false);
        }
    }
}
