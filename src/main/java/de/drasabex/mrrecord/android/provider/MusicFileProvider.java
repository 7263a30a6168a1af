/*
 * Read-only content provider that serves recordings from the recording directory returned by
 * DataAccess. getUri builds URIs whose authority is this class's full name. Only openFile and
 * getType serve requests, while insert, update and delete throw and query returns null.
 */
package de.drasabex.mrrecord.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import de.drasabex.mrrecord.android.data.DataAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MusicFileProvider extends ContentProvider {

    public static Uri getUri(String fileName) {
        return Uri.parse("content://" + MusicFileProvider.class.getName() + "/" + fileName);
    }

    public static String getMimeType() {
        return "audio/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        return getMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            String rootPath = DataAccess.getInstance(getContext()).getRecPath().getCanonicalPath();
            File path = new File(rootPath, uri.getLastPathSegment());

            // Canonical paths resolve any '..' or links, so a name that resolves outside the root,
            // or to the root itself, fails this prefix check. The IllegalArgumentException is not
            // caught below.
            if (!path.getCanonicalPath().startsWith(rootPath + File.separator)) {
                throw new IllegalArgumentException();
            }

            // The requested mode is ignored, and the file is always opened read-only.
            return ParcelFileDescriptor.open(path, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException("Path not found.");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
