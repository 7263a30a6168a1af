/*
 * Lists the stations a user can pick from, with live search, and adds a tapped station through
 * MrRecorderUtils.addStationAsync. onCreate wires up the list and search field and shows a
 * progress bar. onPostResume builds the sorted station cache on a background thread, then posts
 * StationListLoader to the UI thread to fill the list. Each text change filters the cache by name
 * or location, ignoring case. A tap disables the list until showError re-enables it or showAdded
 * finishes the screen.
 */
package de.drasabex.mrrecord.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.drasabex.mrrecord.android.adapter.StationListAdapter;
import de.drasabex.radio.Utils;
import de.drasabex.bdk.data.Station;
import de.drasabex.mrrecord.android.data.DataAccess;
import de.drasabex.mrrecord.android.data.StationsLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This Activity lists the available stations.<br>
 * It will show the complete current list as well as search results.
 */
public class ChooseStationActivity extends ListActivity implements TextWatcher, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, MrRecorderUtils.AddStationCallback
{
	private EditText searchField;
	private DataAccess dataAccess;
	/**
	 * Stays null until getAllStations first builds it; every later filter reuses it.
	 */
	private List<Station> stationCache;

	/**
	 * Uses the stations held by DataAccess unless they are null or empty, otherwise loadStations.
	 * Sorted by name through Station.compareTo. Called from the loader thread in onPostResume and
	 * from the UI thread when filtering, so it is synchronized: filtering waits for a cache that
	 * the loader is still building.
	 */
	private synchronized List<Station> getAllStations()
	{
		if ( stationCache == null )
		{
			stationCache = new ArrayList<Station>();
			// The cache gets its own list, so sorting never reorders the list that DataAccess
			// holds.
			stationCache.addAll((dataAccess == null || dataAccess.getAvailableStations() == null || dataAccess.getAvailableStations().isEmpty()) ? loadStations() : dataAccess.getAvailableStations());
			Collections.sort(stationCache);
		}
		return stationCache;
	}

	private List<Station> loadStations()
	{
		// Stations are appended straight into the list StationsLoader returns, so that list must
		// accept additions.
		List<Station> stationList = StationsLoader.loadStations(getApplicationContext());

		for (Station station : DataAccess.getDefaultStations())
		{
			stationList.add(station);
		}

		// Each bundle key becomes a station name and its string value the URL. Key order does not
		// matter, because getAllStations sorts the result.
		Bundle stationBundle = ResourceBundleParser.parseExtrasFromXml(getResources(), R.xml.turkish_stations);

		for (String s : stationBundle.keySet())
		{
			stationList.add(new Station(s, "Turkish station", stationBundle.getString(s)));
		}
		return stationList;
	}

	private void filterStations(String searchPattern)
	{
		// Lower-casing both sides with Locale.US makes the match ignore case on any device locale.
		// An empty pattern matches every station, which brings back the full list.
		searchPattern = searchPattern.toLowerCase(Locale.US);
		List<Station> resultStations = new ArrayList<Station>();
		for (Station station : getAllStations())
		{
			if (station.getName().toLowerCase(Locale.US).contains(searchPattern) || station.getLocation().toLowerCase(Locale.US).contains(searchPattern))
			{
				resultStations.add(station);
			}
		}
		// Each call replaces the adapter rather than updating the existing one.
		setListAdapter(new StationListAdapter(this, resultStations));
	}

	private EditText getSearchField()
	{
		// The field is looked up and configured once; later calls reuse it.
		if (searchField == null)
		{
			searchField = (EditText)findViewById(R.id.activity_choose_station_search);
			searchField.setRawInputType(InputType.TYPE_CLASS_TEXT);
			searchField.setImeOptions(EditorInfo.IME_ACTION_GO);
		}
		return searchField;
	}

	@Override
	public void showError(final int strId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				findViewById(R.id.activity_choose_station_progress).setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), strId, Toast.LENGTH_SHORT).show();
				getListView().setEnabled(true);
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
	public void afterTextChanged(Editable s)
	{
		// Runs on every edit. The first call may block until the loader thread has built the
		// cache.
		filterStations(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dataAccess = DataAccess.getInstance(getApplicationContext());
		setContentView(R.layout.activity_choose_station);
		getListView().setOnItemClickListener(this);
		getSearchField().addTextChangedListener(this);
		getSearchField().setOnEditorActionListener(this);
		// Stays visible until StationListLoader hides it.
		findViewById(R.id.activity_choose_station_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean consumed = false;
		if (actionId == EditorInfo.IME_ACTION_GO)
		{
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getSearchField().getWindowToken(), 0);
			filterStations(getSearchField().getText().toString());
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Toast.makeText(getApplicationContext(), R.string.tab_stationlist_add_wait, Toast.LENGTH_SHORT).show();
		findViewById(R.id.activity_choose_station_progress).setVisibility(View.VISIBLE);
		// Blocks a second add until showError re-enables the list or showAdded closes the screen.
		getListView().setEnabled(false);
		MrRecorderUtils.addStationAsync((Station)parent.getItemAtPosition(position), getApplicationContext(), this);
	}

	/**
	 * Runs on the UI thread because the adapter and views may only be changed there. It shows the
	 * full list and hides the progress bar.
	 */
	private class StationListLoader implements Runnable
	{
		private final List<Station> stationList;
		private StationListLoader(List<Station> stationList)
		{
			this.stationList = stationList;
		}

		@Override
		public void run()
		{
			setListAdapter(new StationListAdapter(ChooseStationActivity.this, stationList));
			findViewById(R.id.activity_choose_station_progress).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Each resume starts a thread, but once the cache exists a resume only resets the list to
		// the full sorted cache.
		new Thread()
		{
			@Override
			public void run()
			{
				// Load in a separate thread to display a progress bar
				List<Station> stations = getAllStations();
				Utils.sleep(50);
				runOnUiThread(new StationListLoader(stations));
			}
		}.start();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
