/*
 * Checks and requests the read and write external-storage permissions as one set, kept together in
 * a single array.
 */
package de.drasabex.mrrecord.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The external storage permissions that the record folder needs.
 */
public class StoragePermissions {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private StoragePermissions() {
    }

    public static boolean hasPermissions(Activity activity) {
        for (String permission : PERMISSIONS) {
            // Returns false at the first permission not granted, so true means both are held.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity) {
        // Asks for both at once with request code 1; the answer is delivered back to the given
        // activity.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }
}
