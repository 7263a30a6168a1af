/*
 * Reads the station list bundled in the app's assets through Stations.load and returns its
 * stations. It returns null when the asset cannot be opened or read. The stream is closed in every
 * case, and errors while closing are ignored.
 */
package de.drasabex.mrrecord.android.data;

import android.content.Context;

import de.drasabex.bdk.data.Station;
import de.drasabex.bdk.data.Stations;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StationsLoader {

    public static List<Station> loadStations(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("stations.dat");
            return Stations.load(inputStream).getStations();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ce) {
                }
            }
        }
        return null;
    }

}
