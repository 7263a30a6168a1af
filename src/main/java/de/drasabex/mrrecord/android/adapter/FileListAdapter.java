/*
 * Binds a list of files to rows of the shared station-list row layout, showing each file's name on
 * the first line and its last-modified time on the second.
 */
package de.drasabex.mrrecord.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.drasabex.mrrecord.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends ArrayAdapter<File> {

    /**
     * The pattern gives day.month.year and hours:minutes in 24-hour form. The US locale keeps the
     * digits the same whatever the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

    public FileListAdapter(Context context, List<File> files) {
        super(context, R.layout.fragment_stationlist_row, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has no recycled view to hand over. A recycled
        // row is reused, and both of its texts are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_stationlist_row, parent, false);
        }

        File file = getItem(position);

        TextView labelView = (TextView) convertView.findViewById(R.id.label);
        TextView urlView = (TextView) convertView.findViewById(R.id.label_url);
        labelView.setText(file.getName());
        // File.lastModified returns 0 for a file that no longer exists, so such a row shows the
        // start of the epoch in the device time zone.
        urlView.setText(dateFormat.format(new Date(file.lastModified())));

        return convertView;
    }

}
