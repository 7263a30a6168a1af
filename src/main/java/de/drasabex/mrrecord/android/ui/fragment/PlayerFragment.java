/*
 * Inflates the player page, registers it with MainActivity, and on refresh redraws the player
 * views through PlayerViewUpdater unless a stream is running.
 */
package de.drasabex.mrrecord.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.ui.PlayerViewUpdater;

/**
 * The player page. Its views are driven by PlayerViewUpdater and the player thread.
 */
public class PlayerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab_player, container, false);
        ((MainActivity) getActivity()).registerFragment(this);
        return view;
    }

    /**
     * Shows the last station while nothing streams; a running stream keeps its views.
     */
    public void refresh() {
        MainActivity activity = (MainActivity) getActivity();
        // getActivity is null while the fragment is detached, so refresh then does nothing.
        if (activity != null && !activity.isStreaming()) {
            PlayerViewUpdater.refreshPlayer(activity);
        }
    }
}
