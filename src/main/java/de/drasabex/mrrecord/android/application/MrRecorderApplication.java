/*
 * Starts a station list update once per process start, before any activity runs, by asking the API
 * for the current data version.
 */
package de.drasabex.mrrecord.android.application;

import android.app.Application;

import de.drasabex.mrrecord.android.data.StationUpdater;

public class MrRecorderApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		StationUpdater updater = new StationUpdater(getApplicationContext());
		updater.update();
	}

}
