/*
 * Progress bar that starts hidden and keeps its visibility across saved instance state, storing it
 * beside the parent's own state in a Bundle.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DefaultProgressBar extends ProgressBar {

    public DefaultProgressBar(Context context) {
        super(context);
        initProgressBarState();
    }

    public DefaultProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBarState();
    }

    public DefaultProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressBarState();
    }

    /**
     * GONE removes the bar from layout, so it takes no space until something makes it visible.
     */
    private void initProgressBarState() {
        setVisibility(GONE);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The stored int is a View visibility constant as returned by getVisibility. A Bundle
            // lacking the key yields 0, which is VISIBLE.
            setVisibility(bundle.getInt("progressBarState"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putInt("progressBarState", getVisibility());
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }
}
