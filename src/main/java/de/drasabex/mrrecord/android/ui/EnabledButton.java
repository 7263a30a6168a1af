/*
 * Styled button that starts enabled. Each constructor re-enables the button after the parent
 * constructor has left it disabled, which applies the enabled background and orange text.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.util.AttributeSet;

public class EnabledButton extends DefaultButton {

    public EnabledButton(Context context) {
        super(context);
        setEnabled(true);
    }

    public EnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(true);
    }

    public EnabledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEnabled(true);
    }
}
