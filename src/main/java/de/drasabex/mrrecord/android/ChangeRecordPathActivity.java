/*
 * Lets the user choose between the default record directory and a custom one, and stores the
 * choice through DataAccess. The field useDefaultDir drives the screen. onCreate first sets it by
 * comparing the stored path with RecordDirectory's default, then lets saved instance state
 * override it, and refreshViews then syncs the radio buttons, the browse button and the path
 * labels. Choosing custom opens DirectoryPicker, whose result fills the custom path label.
 * onClickOk reads that label back as the new path, then saves and closes.
 */
package de.drasabex.mrrecord.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.RecordDirectory;

import java.io.File;

import net.bgreco.DirectoryPicker;

/**
 * This Activity will take care of changing the record path
 */
public class ChangeRecordPathActivity extends Activity
{
	private boolean useDefaultDir;

	private void loadDefaultFlag()
	{
		DataAccess dataAccess = DataAccess.getInstance(getApplicationContext());
		File currentPath = dataAccess.getRecPath();
		// File.equals compares pathnames, not the directories they resolve to, so the same
		// directory reached by another pathname counts as custom.
		useDefaultDir = currentPath.equals(RecordDirectory.getRecordDirectory());
	}

	private void restoreState(Bundle savedInstanceState)
	{
		if ( savedInstanceState == null || !savedInstanceState.containsKey("default") )
		{
			return;
		}
		useDefaultDir = savedInstanceState.getBoolean("default");
	}

	private void refreshViews()
	{
		DataAccess dataAccess;
		dataAccess = DataAccess.getInstance(getApplicationContext());
		File currentPath = dataAccess.getRecPath();
		TextView defaultPath = (TextView)findViewById(R.id.dirchooser_radio_default_textview);
		RadioButton custom = (RadioButton)findViewById(R.id.dirchooser_radio_custom);
		RadioButton def = (RadioButton)findViewById(R.id.dirchooser_radio_default);
		Button browseButton = (Button)findViewById(R.id.dirchooser_button_browse);
		defaultPath.setText(RecordDirectory.getRecordDirectory().getAbsolutePath());
		def.setChecked(useDefaultDir);
		custom.setChecked(!useDefaultDir);
		browseButton.setEnabled(!useDefaultDir);
		// The custom label is written only in custom mode; in default mode it keeps whatever it
		// last showed.
		if ( !useDefaultDir )
		{
			getCustomPathView().setText(currentPath.getAbsolutePath());
		}
	}

	private void openDirectoryPicker()
	{
		File startDir = new File("/");
		if ( !startDir.canRead() )
		{
			startDir = Environment.getExternalStorageDirectory();
		}
		Intent newActivity = new Intent(this, DirectoryPicker.class);
		newActivity.putExtra("startDir", startDir.getAbsolutePath());
		// onActivityResult checks for this same request code to recognise the picker's reply.
		startActivityForResult(newActivity, 43522432);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

	}

	private TextView getCustomPathView()
	{
		return (TextView)findViewById(R.id.dirchooser_radio_custom_textview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ( requestCode == 43522432 && resultCode == RESULT_OK )
		{
			String newDir = (String)data.getExtras().get("chosenDir");
			getCustomPathView().setText(newDir);
		}
		else
		{
			// If no directory was chosen and the custom path is the default directory, switch back to the default
			CharSequence current = getCustomPathView().getText();
			if ( current.equals(RecordDirectory.getRecordDirectory().getAbsolutePath()) )
			{
				useDefaultDir = true;
				refreshViews();
				// Clearing the label after refreshViews leaves no default path shown under the
				// custom option.
				getCustomPathView().setText("");
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

	public void onClickAbort(View source)
	{
		onBackPressed();
	}

	public void onClickBrowse(View source)
	{
		openDirectoryPicker();
	}

	public void onClickCustomDir(View source)
	{
		useDefaultDir = false;
		refreshViews();
		openDirectoryPicker();
	}

	public void onClickDefaultDir(View source)
	{
		useDefaultDir = true;
		refreshViews();
	}

	public void onClickOk(View source)
	{
		File newRecPath;
		File defaultRecDir = RecordDirectory.getRecordDirectory();
		if ( useDefaultDir )
		{
			newRecPath = defaultRecDir;
		}
		else
		{

			newRecPath = new File(getCustomPathView().getText().toString());
		}
		DataAccess dataAccess;
		dataAccess = DataAccess.getInstance(getApplicationContext());
		// The path is set on the shared DataAccess instance before save persists it.
		dataAccess.setRecPath(newRecPath);
		dataAccess.save(getApplicationContext());
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_recordpath);
		loadDefaultFlag();
		// Order matters: restoring after loadDefaultFlag lets a recreated screen keep the radio
		// choice the user had not yet confirmed.
		restoreState(savedInstanceState);
		refreshViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stored under the key that restoreState reads back.
		outState.putBoolean("default", useDefaultDir);
		super.onSaveInstanceState(outState);
	}
}
