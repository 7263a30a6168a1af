/*
 * Styled button that also carries a checked flag, shown by switching between a checked and a
 * normal selector background. Enabling the button reloads the flag from the song-info-as-filename
 * setting in DataAccess. The flag travels through saved instance state in a Bundle around the
 * parent's Bundle.
 */
package de.drasabex.mrrecord.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.data.DataAccess;

public class RecFilenameButton extends DefaultButton {
    private boolean checked;

    public RecFilenameButton(Context context) {
        super(context);
        resetChecked();
    }

    public RecFilenameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetChecked();
    }

    public RecFilenameButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetChecked();
    }

    /**
     * This runs after the parent constructor, whose setEnabled(true) call may already have set the
     * flag from the setting. It clears that flag, while the disabled background from the parent
     * stays.
     */
    private void resetChecked() {
        checked = false;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The stored flag is applied before the parent restore. The parent then sets the
            // enabled state, which for an enabled button reloads the flag from the setting, so the
            // stored flag survives only on a disabled button, and even then its background is
            // replaced by the disabled one.
            setChecked(bundle.getBoolean("checkboxState"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("checkboxState", isChecked());
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }

    /**
     * Only the flag and the background change, and the text colour set by the parent is kept. On a
     * disabled button this replaces the disabled background.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        if (checked) {
            this.setBackgroundResource(R.drawable.button_background_selector_checked);
        } else {
            this.setBackgroundResource(R.drawable.button_background_selector);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // isInEditMode skips the settings read in layout previews.
        if (enabled && !isInEditMode()) {
            setChecked(DataAccess.getInstance(getContext())
                    .isSongInfoAsFilename());
        }
    }
}
