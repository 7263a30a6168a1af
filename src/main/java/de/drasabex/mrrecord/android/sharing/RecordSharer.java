/*
 * Offers one recording to other apps through the system chooser, sending a content URI built from
 * the file's name rather than the file path.
 */
package de.drasabex.mrrecord.android.sharing;

import android.app.Activity;
import android.content.Intent;

import de.drasabex.mrrecord.android.provider.MusicFileProvider;

import java.io.File;

/**
 * Sends a recording to another app through MusicFileProvider's content URI.
 */
public class RecordSharer {

    private final Activity activity;

    public RecordSharer(Activity activity) {
        this.activity = activity;
    }

    public void share(File recording) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, MusicFileProvider.getUri(recording.getName()));
        intent.setType(MusicFileProvider.getMimeType());
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, recording.getName()));
    }
}
