/*
 * Resolves the app's recording folder inside the public music directory, creating it and any
 * missing parents on each call. The result of mkdirs is not checked, so the folder may still be
 * absent.
 */
package de.drasabex.mrrecord.android.data;

import android.os.Environment;

import java.io.File;

public class RecordDirectory {

    public static synchronized File getRecordDirectory() {
        String musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        File dir = new File(musicDirectory + "/MR Recorder/");
        dir.mkdirs();
        return dir;
    }

}
