/*
 * Holds the app's persisted settings as one serialized object: the saved stream list, the last
 * chosen item, the filename option, the record folder, and the station list fetched from the API
 * with its version. getInstance loads it once per process. It tries the copy in the record folder
 * first, then the app's private file, and otherwise builds defaults. Callers change the shared
 * instance through its setters and must call save to persist it, which writes both copies.
 */
package de.drasabex.mrrecord.android.data;

import android.content.Context;
import android.util.Log;

import de.drasabex.bdk.data.Station;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DataAccess implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Process-wide instance. Serialization never writes static fields, so the transient modifier
     * has no effect here.
     */
    private static transient DataAccess instance;

    /**
     * Reads only the classes that the settings hold, so a settings file that another app wrote
     * into the shared record folder cannot bring in other objects.
     */
    private static class SettingsInputStream extends ObjectInputStream {

        /**
         * Every class reachable from a saved settings object must be listed here, including
         * collection classes and their element and field types. If a field of a new type is added
         * without listing it, every later read of that file fails and loading falls back to the
         * next source or to defaults.
         */
        private static final List<String> SETTINGS_CLASSES = Arrays.asList(
                DataAccess.class.getName(), UrlListItem.class.getName(), Station.class.getName(),
                Vector.class.getName(), ArrayList.class.getName(), Object[].class.getName(),
                File.class.getName(), Integer.class.getName(), Number.class.getName());

        SettingsInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!SETTINGS_CLASSES.contains(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "Not part of the settings.");
            }
            // Listed names still go through normal class resolution.
            return super.resolveClass(desc);
        }
    }

    /**
     * Ordered list of saved streams. addUrl puts new entries at index 0, so the newest entry comes
     * first.
     */
    private Vector<UrlListItem> urlList;
    private UrlListItem lastItem;
    private boolean songInfoAsFilename;

    private File recPath;

    /**
     * Null until a station list has been stored. StationUpdater treats null as older than any
     * version from the API.
     */
    private Integer stationListVersion;
    private List<Station> availableStations;

    /**
     * Used only when no settings file could be read. A fresh instance starts with the built-in
     * stream list and no stations.
     */
    private DataAccess() {
        this.urlList = new Vector<UrlListItem>();
        this.lastItem = null;
        this.songInfoAsFilename = false;

        this.recPath = null;

        this.stationListVersion = null;
        this.availableStations = null;

        initDefaultUrls();
    }

    public static DataAccess getInstance(Context context) {
        // Settings are loaded only on the first call; later calls return the same object even if
        // the files change on disk. Any failure reading the record folder copy (a missing file, an
        // unlisted class, or a broken stream) falls through to the private copy.
        if (instance == null) {
            try (FileInputStream fileInputStream = new FileInputStream(RecordDirectory.getRecordDirectory().getAbsolutePath() + "/mr_stations.dat");
                 ObjectInputStream objectInputStream = new SettingsInputStream(fileInputStream)) {
                instance = (DataAccess) objectInputStream.readObject();
            } catch (Exception ex) {
                Log.d(DataAccess.class.getName(), "No settings file on sdcard found.");

                try (FileInputStream fileInputStream = context.openFileInput("mrrecorder.dat");
                     ObjectInputStream objectInputStream = new SettingsInputStream(fileInputStream)) {
                    instance = (DataAccess) objectInputStream.readObject();
                } catch (Exception ioe) {
                    instance = new DataAccess();
                }

                // Saving after a fallback writes both copies, so the record folder copy exists on
                // the next start whichever source the settings came from.
                instance.save(context);
            }
        }

        return instance;
    }

    /**
     * Builds a new Vector on every call, so callers may change it without affecting other results.
     */
    public static Vector<Station> getDefaultStations() {
        Vector<Station> defaults = new Vector<Station>();
        defaults.add(new Station("TOPradio", "Gent", "http://lb.topradio.be/topradio.mp3"));
        defaults.add(new Station("Muzyczne Radio", "Jelenia Gora", "http://stream3.nadaje.com:9000"));
        defaults.add(new Station("Raggakings", "Internet only", "http://war.str3am.com:7970"));
        defaults.add(new Station("FM4", "Wien", "http://mp3stream1.apasf.apa.at:8000"));
        defaults.add(new Station("Radio Paradise", "Internet only", "http://scfire-n15.websys.aol.com/radio_paradise_mp3_128kbps"));
        defaults.add(new Station("Radio Morava", "Serbia", "http://159.253.138.218:8002/;*.mp3"));

        return defaults;
    }

    /**
     * Entries take the url first and the display name second, the reverse of Station's name,
     * location, url order.
     */
    private void initDefaultUrls() {
        // default radios
        this.urlList.add(new UrlListItem("http://lb.topradio.be/topradio.mp3", "TOPradio"));
        this.urlList.add(new UrlListItem("http://stream3.nadaje.com:9000", "Muzyczne Radio"));
        this.urlList.add(new UrlListItem("http://rbb-fritz-live.cast.addradio.de/rbb/fritz/live/mp3/128/stream.mp3", "RBB Fritz"));
        this.urlList.add(new UrlListItem("http://war.str3am.com:7970", "Raggakings"));
        this.urlList.add(new UrlListItem("http://mp3stream1.apasf.apa.at:8000", "FM4"));
    }

    public void addUrl(UrlListItem listItem) {
        // Inserting at index 0 moves every earlier entry down one position.
        this.urlList.add(0, listItem);
    }

    public void setRecPath(File recPath) {
        this.recPath = recPath;
    }

    public void setStationListVersion(Integer listVersion) {
        this.stationListVersion = listVersion;
    }

    public void setAvailableStations(List<Station> stations) {
        this.availableStations = stations;
    }

    public void setSongInfoAsFilename(boolean songInfoAsFilename) {
        this.songInfoAsFilename = songInfoAsFilename;
    }

    /**
     * Names are compared exactly and case-sensitively. The url is not considered.
     */
    public boolean containsName(String name) {
        boolean contains = false;
        for (UrlListItem item : this.urlList) {
            if (item.getName().equals(name)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public Vector<UrlListItem> getUrlList() {
        return this.urlList;
    }

    /**
     * Each copy is written on its own, so a failure on one store still leaves the other written.
     * Neither failure is reported to the caller, and MODE_PRIVATE replaces any existing private
     * file.
     */
    public void save(Context context) {
        // save locally
        try (FileOutputStream fileOutputStream = context.openFileOutput("mrrecorder.dat", Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(this);
        } catch (IOException ioe) {
            Log.w(getClass().getName(), "Could not save settings on internal memory.", ioe);
        }

        // save on sdcard
        try (FileOutputStream fileOutputStream = new FileOutputStream(RecordDirectory.getRecordDirectory().getAbsolutePath() + "/mr_stations.dat");
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(this);
        } catch (IOException ioe) {
            Log.w(getClass().getName(), "Could not save settings on external sdcard.");
        }
    }

    /**
     * Removes an url from the current list identified by the display name.
     */
    public void removeUrl(UrlListItem listItem) {
        // find out what to remove
        UrlListItem toRemove = null;
        // The loop does not stop at a match, so when names are duplicated, the last matching entry
        // is the one removed.
        for (UrlListItem item : this.urlList) {
            if (item.getName().equals(listItem.getName())) {
                toRemove = item;
            }
        }

        // delete if not null
        if (toRemove != null) {
            // The found item itself is removed, so only that one entry goes even when names
            // repeat.
            this.urlList.remove(toRemove);
        }
    }

    public UrlListItem getLastItem() {
        return lastItem;
    }

    public void setLastItem(UrlListItem lastItem) {
        this.lastItem = lastItem;
    }

    public boolean isSongInfoAsFilename() {
        return songInfoAsFilename;
    }

    public File getRecPath() {
        // A null path, which is the default, means the shared record directory. That directory is
        // looked up, and created if needed, on each call.
        if (this.recPath == null) {
            return RecordDirectory.getRecordDirectory();
        }
        return recPath;
    }

    public Integer getStationListVersion() {
        return stationListVersion;
    }

    /**
     * Null until StationUpdater has stored a list.
     */
    public List<Station> getAvailableStations() {
        return availableStations;
    }

}
