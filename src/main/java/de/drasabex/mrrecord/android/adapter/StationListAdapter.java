/*
 * Binds stations to rows of the shared row layout. The station name goes on the first line and its
 * location on the second line, even though that view's id names a url.
 */
package de.drasabex.mrrecord.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.drasabex.bdk.data.Station;
import de.drasabex.mrrecord.android.R;

import java.util.List;

public class StationListAdapter extends ArrayAdapter<Station> {

	public StationListAdapter(Context context, List<Station> stations) {
		super(context, R.layout.fragment_stationlist_row, stations);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list offers no recycled one. Both text views are
		// always set, so no text from an earlier station carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_stationlist_row, parent, false);
		}

		Station station = getItem(position);

		TextView labelView = (TextView) convertView.findViewById(R.id.label);
		TextView locationView = (TextView) convertView.findViewById(R.id.label_url);
		labelView.setText(station.getName());
		locationView.setText(station.getLocation());

		return convertView;
	}

}
