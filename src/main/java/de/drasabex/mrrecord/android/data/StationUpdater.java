/*
 * Brings the cached station list up to date from a web API in two requests. update asks for the
 * data versions. When that response arrives, the station entry's version is compared with the
 * stored one, and the stations are requested only if the new version is higher or none is stored.
 * The second response is filtered to entries marked for android, then stored and saved together
 * with the version kept from the first response. Both responses arrive through the same onSuccess
 * and are told apart by their top-level key.
 */
package de.drasabex.mrrecord.android.data;

import android.content.Context;
import android.util.Log;

import de.drasabex.bdk.data.Station;
import de.drasabex.http.AbstractRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationUpdater extends AbstractRequester {

	private final Context context;
	private final DataAccess dataAccess;

	// version to store once the station list has been received
	private int pendingVersion;

	public StationUpdater(Context context) {
		this.context = context.getApplicationContext();
		// Getting the settings here may read and write the settings files.
		this.dataAccess = DataAccess.getInstance(this.context);

		this.pendingVersion = -1;
	}

	private void parseVersions(JSONArray versions) {
		if (versions == null) {
			Log.w(getClass().getName(), "DataVersionArray Object was null.");
			return;
		}

		for (int i = 0; i < versions.length(); i++) {
			JSONObject dataVersion = versions.optJSONObject(i);
			if (dataVersion == null) {
				continue;
			}

			// Entries for other data kinds are skipped. Both branches below break, so only the
			// first station entry is examined.
			if (!dataVersion.optString("data", "").equals("station")) {
				continue;
			}

			// we have our version
			int receivedVersion = dataVersion.optInt("version", -1);
			Integer currentVersion = this.dataAccess.getStationListVersion();
			// A missing version reads as -1. That still triggers a download when nothing is
			// stored, but never when a version is stored. For example, with 3 stored, a received 4
			// requests stations and a received 3 does not.
			if (currentVersion == null || currentVersion < receivedVersion) {
				// we need new stations
				this.pendingVersion = receivedVersion;
				this.requestStations();
				break;
			} else {
				Log.i(getClass().getName(), "Stations up-to-date.");
				// we have a proper version
				break;
			}
		}
	}

	private void parseStations(JSONArray stations) {
		if (stations == null) {
			Log.w(getClass().getName(), "StationArray was null.");
			return;
		}

		try {
			List<Station> result = new ArrayList<Station>();

			for (int i = 0; i < stations.length(); i++) {
				// getJSONObject and getString throw on a missing or mistyped field. That aborts
				// the whole update before anything is stored, so a partial list never replaces the
				// old one.
				JSONObject s = stations.getJSONObject(i);

				// only use android stations
				if (s.getString("android").equals("1")) {
					String name = s.getString("name");
					String location = s.getString("location");
					String url = s.getString("url");

					// add it to result list
					result.add(new Station(name, location, url));
				}
			}

			this.dataAccess.setAvailableStations(result);
			// The version is stored only together with a fully parsed list, so a failed download
			// is tried again on the next start.
			this.dataAccess.setStationListVersion(this.pendingVersion);
			this.dataAccess.save(this.context);

			Log.i(getClass().getName(), "Successfully updated station list.");
		} catch (Exception ex) {
			Log.w(getClass().getName(), ex);
		}
	}

	private void requestVersion() {
		// The base url can be replaced through the mrrecorder.api system property; otherwise a
		// built-in default is used.
		this.request(System.getProperty("mrrecorder.api", "https://www.recorder-api.example/mrrecorder/api/") + "dataVersion/");
	}

	private void requestStations() {
		this.request(System.getProperty("mrrecorder.api", "https://www.recorder-api.example/mrrecorder/api/") + "station/");
	}

	@Override
	public void onFailure() {
		Log.w(getClass().getName(), "Could not get stations from api.");
	}

	@Override
	public void onSuccess(JSONObject response) {
		// A response that has both keys is handled as a version response.
		if (response.has("dataVersion")) {
			this.parseVersions(response.optJSONArray("dataVersion"));
		} else if (response.has("station")) {
			this.parseStations(response.optJSONArray("station"));
		} else {
			Log.w(getClass().getName(), "Got unexpected response from API. Abort.");
		}
	}

	public void update() {
		this.requestVersion();
	}

}
