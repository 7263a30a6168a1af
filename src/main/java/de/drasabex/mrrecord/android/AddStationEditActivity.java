package de.drasabex.mrrecord.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.drasabex.bdk.data.Station;

/**
 * Starting this activity will open a new dialog for adding a new station.<br>
 */
public class AddStationEditActivity extends Activity implements View.OnFocusChangeListener, MrRecorderUtils.AddStationCallback
{
	@Override
	public void showError(final int strId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), strId, Toast.LENGTH_SHORT).show();
				findViewById(R.id.activity_add_station_button_add).setEnabled(true);
				findViewById(R.id.activity_add_station_button_cancel).setEnabled(true);
				findViewById(R.id.activity_add_station_progress).setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void showAdded(final String name)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Does nothing if the activity has already begun finishing while the add was
				// pending.
				if ( isFinishing() || getApplicationContext() == null )
				{
					return;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.tab_stationlist_added, name), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onClickAbort(View source)
	{
		onBackPressed();
	}

	public void onClickAdd(View source)
	{
		EditText nameEdit = (EditText)findViewById(R.id.activity_add_station_edit_name);
		EditText urlEdit = (EditText)findViewById(R.id.activity_add_station_edit_url);
		final String stationName = nameEdit.getText().toString();
		final String stationUrl = urlEdit.getText().toString();
		nameEdit.setError(null);
		urlEdit.setError(null);
		if ( TextUtils.isEmpty(stationName) )
		{
			nameEdit.setError(getString(R.string.error_field_required));
			nameEdit.requestFocus();
			return;
		}
		if ( TextUtils.isEmpty(stationUrl) || stationUrl.equals("http://") )
		{
			urlEdit.setError(getString(R.string.error_field_required));
			urlEdit.requestFocus();
			return;
		}
		// Both buttons stay disabled until showError re-enables them or showAdded closes the
		// screen, so no second add can start while one is pending.
		findViewById(R.id.activity_add_station_button_add).setEnabled(false);
		findViewById(R.id.activity_add_station_button_cancel).setEnabled(false);
		findViewById(R.id.activity_add_station_progress).setVisibility(View.VISIBLE);

		// Hand-entered stations get an empty location.
		Station newStation = new Station(stationName, "", stationUrl);
		MrRecorderUtils.addStationAsync(newStation, getApplicationContext(), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_station);
		((EditText)findViewById(R.id.activity_add_station_edit_url)).setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{

		if ( hasFocus )
		{
			EditText view = (EditText)v;
			if ( view.getText().length() == 0 )
			{
				view.setText("http://");
			}
			view.setSelection(view.getText().length());
		}
	}
}
