/*
 * Shows the favourite stations from DataAccess in a list: a tap starts streaming that station
 * through MainActivity, a long tap opens DeleteUrlDialog, and the add button opens
 * StationAddDialog.
 */
package de.drasabex.mrrecord.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.drasabex.mrrecord.android.MainActivity;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.adapter.UrlListAdapter;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.UrlListItem;
import de.drasabex.mrrecord.android.ui.dialogs.DeleteUrlDialog;
import de.drasabex.mrrecord.android.ui.dialogs.StationAddDialog;

/**
 * The favourites page. The adapter shows DataAccess's own list, so refresh only redraws it.
 */
public class StationListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    private UrlListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_stationlist, container, false);
        // The adapter is built once over the list object DataAccess returns; only changes to that
        // same object appear on refresh.
        adapter = new UrlListAdapter(getActivity(), DataAccess.getInstance(getActivity()).getUrlList());
        ListView list = (ListView) view.findViewById(R.id.fragment_stationlist_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // The add button is the only view using this click listener, so onClick does not check
        // which view fired.
        view.findViewById(R.id.fragment_stationlist_button_add).setOnClickListener(this);
        ((MainActivity) getActivity()).registerFragment(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stations added in another activity show up when this page comes back.
        refresh();
    }

    public void refresh() {
        // adapter is null until onCreateView, so refresh must not run earlier.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) getActivity()).startStreaming((UrlListItem) parent.getItemAtPosition(position), false);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DeleteUrlDialog.create(getFragmentManager(), (UrlListItem) parent.getItemAtPosition(position));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onClick(View view) {
        StationAddDialog.create(getFragmentManager());
    }
}
