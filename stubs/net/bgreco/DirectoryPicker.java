// Stand-in for the third-party directory picker activity (net.bgreco.DirectoryPicker), built from its caller ChangeRecordPathActivity.
package net.bgreco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the sub-folders of one folder; a tap opens one, "Up" goes to the parent and "Choose this
 * folder" returns RESULT_OK with the extra "chosenDir". Back cancels (Activity's default).
 */
public class DirectoryPicker extends Activity {

    private File shown;
    private TextView pathView;
    private Button upButton;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String start = getIntent().getStringExtra("startDir");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button chooseButton = new Button(this);
        chooseButton.setText("Choose this folder");
        chooseButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("chosenDir", shown.getAbsolutePath()));
            finish();
        });
        upButton = new Button(this);
        upButton.setText("Up");
        upButton.setOnClickListener(v -> show(shown.getParentFile()));
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(new File(shown, adapter.getItem(position))));

        layout.addView(pathView);
        layout.addView(chooseButton);
        layout.addView(upButton);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        show(new File(start == null ? "/" : start));
    }

    private void show(File dir) {
        shown = dir.getAbsoluteFile();
        pathView.setText(shown.getAbsolutePath());
        upButton.setVisibility(shown.getParentFile() != null ? View.VISIBLE : View.GONE);
        List<String> names = new ArrayList<String>();
        File[] children = shown.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names);
        adapter.clear();
        adapter.addAll(names);
    }
}
