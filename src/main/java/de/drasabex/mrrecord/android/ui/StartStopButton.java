/*
 * Styled button whose text toggles between start and stop labels taken from string resources. It
 * starts with the start label and can report whether that label is shown.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import de.drasabex.mrrecord.android.R;

public class StartStopButton extends DefaultButton {

    public StartStopButton(Context context) {
        super(context);
        initStartStopState();
    }

    public StartStopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStartStopState();
    }

    public StartStopButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStartStopState();
    }

    private void initStartStopState() {
        setStartLabel();
    }

    public void setStartLabel() {
        setText(getResources().getString(R.string.tab_player_streaming_start));
    }

    public void setStopLabel() {
        setText(getResources().getString(R.string.tab_player_streaming_stop));
    }

    /**
     * The state is derived by comparing the shown text with the start string, so the stop label or
     * any other text yields false.
     */
    public boolean isStartLabel() {
        String startLabel = getResources().getString(R.string.tab_player_streaming_start);
        return getText().equals(startLabel);
    }
}
