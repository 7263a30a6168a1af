/*
 * Static helpers that push player state into the views of whatever activity currently hosts the
 * player layout. Most helpers first check through hasPlayerViews that the record button exists, so
 * calls made while the player views are absent return without effect. Every view change is posted
 * with runOnUiThread, while several lookups, including hasPlayerViews, run on the calling thread.
 * refreshPlayer resets titles and text and sets the stream button from the last saved item.
 */
package de.drasabex.mrrecord.android.ui;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.UrlListItem;

public class PlayerViewUpdater {

    /**
     * The title, header and song name are always reset. With a last item, the station name is
     * shown and the stream button is enabled with the start label. Without one, the station name
     * is cleared and the button is disabled but still reads start.
     */
    public static void refreshPlayer(final Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        // DataAccess is read on the calling thread; the resulting updates are posted to the UI
        // thread by the setters.
        UrlListItem lastItem = DataAccess.getInstance(activity).getLastItem();

        setActivityTitle(activity.getString(R.string.title_activity_main), activity);
        PlayerViewUpdater.setHeaderText(activity.getString(R.string.app_name), activity);
        PlayerViewUpdater.setSongName("", activity);

        if (lastItem != null) {
            PlayerViewUpdater.setStationName(lastItem.getName(), activity);
            PlayerViewUpdater.setStreamState(true, true, activity);
        } else {
            PlayerViewUpdater.setStationName("", activity);
            PlayerViewUpdater.setStreamState(false, true, activity);
        }
    }

    /**
     * The fragment found by tag is cast to the support DialogFragment, so the tag must belong to a
     * dialog fragment; no match does nothing. Unlike the other helpers, this one does not check
     * for player views.
     */
    public static void dismissFragment(FragmentManager fragmentManager, String tag) {
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);

        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    public static void setTextById(String text, int id, Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        // The lookup runs on the calling thread and only setText is posted. A null text or an
        // absent view skips the update, so passing "" is the way to clear a field.
        final TextView view = (TextView) activity.findViewById(id);
        if (view == null || text == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    public static void setHeaderText(String text, Activity activity) {
        setTextById(text, R.id.fragment_player_header, activity);
    }

    public static void updateInBackground(final String title,
                                          final String header,
                                          final Activity activity) {
        // A new thread is started for each call. Its three updates each post separately to the UI
        // thread and run in the order title, header, cleared record file, but at no fixed point
        // relative to the caller.
        new Thread() {
            @Override
            public void run() {
                PlayerViewUpdater.setActivityTitle(title, activity);
                PlayerViewUpdater.setHeaderText(header, activity);
                PlayerViewUpdater.setRecordFile("", activity);
            }
        }.start();
    }

    public static void setRecorderState(final boolean active, final Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button recRecButton =
                        (Button) activity.findViewById(R.id.fragment_player_recorder_button_rec);
                Button recStopButton =
                        (Button) activity.findViewById(R.id.fragment_player_recorder_button_stop);
                Button recFilenameButton =
                        (Button) activity.findViewById(R.id.fragment_player_recorder_button_filename);

                TextView recText =
                        (TextView) activity.findViewById(R.id.fragment_player_recorder_status);
                View recBar =
                        activity.findViewById(R.id.fragment_player_recorder_status_bar);

                ImageButton pathButton =
                        (ImageButton) activity.findViewById(R.id.fragment_player_recorder_button_path);

                // While recording, the record and path buttons are disabled, the stop and filename
                // buttons are enabled and the status bar is shown; the inactive branch reverses
                // each of these.
                if (active) {
                    recRecButton.setEnabled(false);
                    recStopButton.setEnabled(true);
                    recFilenameButton.setEnabled(true);
                    recText.setText(activity.getResources().getString(
                            R.string.tab_player_recorder_recording));
                    recBar.setVisibility(View.VISIBLE);
                    pathButton.setEnabled(false);
                } else {
                    recRecButton.setEnabled(true);
                    recStopButton.setEnabled(false);
                    recFilenameButton.setEnabled(false);
                    recText.setText(activity.getResources().getString(
                            R.string.tab_player_recorder_paused));
                    recBar.setVisibility(View.GONE);
                    pathButton.setEnabled(true);
                }
            }
        });
    }

    public static void setStreamState(final boolean enabled, final boolean start,
                                      Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        // The view is cast to StartStopButton, so the layout view with this id must be one. The
        // enabled flag and the label are set independently: refreshPlayer passes enabled false and
        // start true for a disabled button that still reads start.
        final StartStopButton startStopButton =
                (StartStopButton) activity.findViewById(R.id.fragment_player_stream_stop_button);
        if (startStopButton != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startStopButton.setEnabled(enabled);
                    if (start)
                        startStopButton.setStartLabel();
                    else
                        startStopButton.setStopLabel();
                }
            });
        }
    }

    /**
     * Unlike the inactive case of setRecorderState, this disables both the record and stop
     * buttons, clears the filename checked flag and disables the filename button, leaving only the
     * path button enabled.
     */
    public static void resetRecorderButtons(Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Button recButton =
                        (Button) activity.findViewById(R.id.fragment_player_recorder_button_rec);
                final Button stopButton =
                        (Button) activity.findViewById(R.id.fragment_player_recorder_button_stop);

                TextView recStatus =
                        (TextView) activity.findViewById(R.id.fragment_player_recorder_status);
                View recProgressBar =
                        activity.findViewById(R.id.fragment_player_recorder_status_bar);
                RecFilenameButton recFilenameButton =
                        (RecFilenameButton) activity.findViewById(R.id.fragment_player_recorder_button_filename);

                ImageButton pathButton =
                        (ImageButton) activity.findViewById(R.id.fragment_player_recorder_button_path);

                // A missing view raises NullPointerException, which is caught and logged, so the
                // remaining steps are skipped. The log tag comes from getClass() inside the
                // anonymous Runnable, not from this class.
                try {
                    recButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    recStatus.setText(activity.getResources().getString(
                            R.string.tab_player_recorder_paused));
                    recProgressBar.setVisibility(View.GONE);
                    // setChecked sets a background, so it must come before setEnabled(false); in
                    // the reverse order the checked-state background would replace the disabled
                    // one.
                    recFilenameButton.setChecked(false);
                    recFilenameButton.setEnabled(false);
                    pathButton.setEnabled(true);
                } catch (NullPointerException npe) {
                    Log.d(getClass().getName(),
                            "Could not set record buttons", npe);
                }
            }
        });
    }

    public static void setSongName(String text, Activity activity) {
        setTextById(text, R.id.fragment_player_song_name, activity);
    }

    public static void setFilenameChecked(final boolean checked, Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        // Only the checked flag and its background change here; the enabled state is left as it
        // is.
        final RecFilenameButton recFilename =
                (RecFilenameButton) activity.findViewById(R.id.fragment_player_recorder_button_filename);
        if (recFilename != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recFilename.setChecked(checked);
                }
            });
        }
    }

    public static void setStationName(String text, Activity activity) {
        setTextById(text, R.id.fragment_player_station_name, activity);
    }

    /**
     * The record button id serves as the marker that the player layout is present, and a null
     * activity counts as absent.
     */
    private static boolean hasPlayerViews(Activity activity) {
        return activity != null && activity.findViewById(R.id.fragment_player_recorder_button_rec) != null;
    }

    public static void setRecordFile(String text, Activity activity) {
        setTextById(text, R.id.fragment_player_recorder_file, activity);
    }

    public static void setActivityTitle(final String title, final Activity activity) {
        if(!hasPlayerViews(activity)) {
            return;
        }

        // The title change is queued, so reading the title right after this returns may still give
        // the old one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setTitle(title);
            }
        });
    }

}
