/*
 * Lists the .mp3 files of DataAccess's record folder, ordered by
 * MrRecorderUtils.sortByLastModified, and opens RecordChoiceDialog for a tapped file. refresh
 * rebuilds the adapter from a new directory listing each time and needs list, so it only works
 * once onCreateView has set it.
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
import de.drasabex.mrrecord.android.MrRecorderUtils;
import de.drasabex.mrrecord.android.R;
import de.drasabex.mrrecord.android.adapter.FileListAdapter;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.ui.dialogs.RecordChoiceDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The records page: the recordings of the record folder, newest first.
 */
public class RecorderFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_records, container, false);
        list = (ListView) view.findViewById(R.id.fragment_records_list);
        list.setOnItemClickListener(this);
        ((MainActivity) getActivity()).registerFragment(this);
        refresh();
        return view;
    }

    public void refresh() {
        File[] files = DataAccess.getInstance(getActivity()).getRecPath().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive: a file named x.MP3 is left out.
                return name.endsWith(".mp3");
            }
        });
        // listFiles gives null when the folder is missing or unreadable; an empty array keeps the
        // sort and adapter working and shows an empty list.
        if (files == null) {
            files = new File[0];
        }
        MrRecorderUtils.sortByLastModified(files);
        list.setAdapter(new FileListAdapter(getActivity(), Arrays.asList(files)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are File objects, so the cast hands the dialog the tapped recording.
        RecordChoiceDialog.create(getFragmentManager(), (File) parent.getItemAtPosition(position));
    }
}
