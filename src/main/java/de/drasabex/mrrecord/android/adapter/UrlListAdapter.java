/*
 * Binds saved stream entries to rows of the shared row layout, showing each entry's name and url.
 * The row at position 0 shows the name alone.
 */
package de.drasabex.mrrecord.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.data.UrlListItem;

import java.util.List;

public class UrlListAdapter extends ArrayAdapter<UrlListItem> {

	public UrlListAdapter(Context context, List<UrlListItem> urlList) {
		super(context, R.layout.fragment_stationlist_row, urlList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_stationlist_row, parent, false);
		}

		UrlListItem item = getItem(position);

		TextView labelView = (TextView) convertView.findViewById(R.id.label);
		TextView urlView = (TextView) convertView.findViewById(R.id.label_url);

		labelView.setText(item.getName());
		// do not show url for first item
		if (position == 0) {
			urlView.setVisibility(View.GONE);
			// Returning early leaves the url text unchanged. It stays hidden, so its old value is
			// never seen.
			return convertView;
		}
		// Rows are recycled, so a row last used for position 0 arrives with the url hidden. Making
		// it visible again here keeps other rows from losing their url.
		urlView.setVisibility(View.VISIBLE);
		urlView.setText(item.getUrl());

		return convertView;
	}

}
