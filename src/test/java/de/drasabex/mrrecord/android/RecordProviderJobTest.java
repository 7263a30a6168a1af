/*
 * Checks the content provider that serves recordings. It must read files from the record folder
 * through content URIs, refuse paths that lead out of that folder and reject every write
 * operation. refused expects openInputStream to throw IllegalArgumentException for the given
 * encoded path suffix.
 */
package de.drasabex.mrrecord.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

public class RecordProviderJobTest extends AppTestSupport {

    private static final String BASE = "content://de.drasabex.mrrecord.android.provider.MusicFileProvider/";

    private static void refused(String path) {
        assertThrows(path, IllegalArgumentException.class,
                () -> context().getContentResolver().openInputStream(Uri.parse(BASE + path)));
    }

    @Test
    public void recordsAreServedReadOnlyFromTheRecordFolderOnly() throws Exception {
        File root = data().getRecPath();
        byte[] bytes = {(byte) 0xFF, (byte) 0xFB, 0x50, 0x44};
        Files.write(new File(root, "song.mp3").toPath(), bytes);
        // The same bytes are written just outside the root, so a refusal comes from the path check
        // and not from a missing file.
        Files.write(new File(root.getParentFile(), "outside.mp3").toPath(), bytes);
        ContentResolver resolver = context().getContentResolver();
        try (InputStream in = resolver.openInputStream(Uri.parse(BASE + "song.mp3"))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // %2F is an encoded slash, so this decodes to ../outside.mp3 relative to the record
        // folder.
        refused("..%2Foutside.mp3");

        Uri uri = Uri.parse(BASE + "song.mp3");
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
    }

    @Test
    public void pathCheckRefusesTheRootAndASiblingFolderWithTheRootsName() throws Exception {
        File root = data().getRecPath();
        // A folder named like the root plus "2" passes a plain string prefix test on the root
        // path: for example, /x/rec2 starts with /x/rec. It must still be refused.
        File sibling = new File(root.getParentFile(), root.getName() + "2");
        sibling.mkdirs();
        Files.write(new File(sibling, "x.mp3").toPath(), new byte[]{1});
        // "." resolves to the record folder itself, which is refused even though it is not
        // outside.
        refused(".");
        refused("..%2F" + Uri.encode(sibling.getName()) + "%2Fx.mp3");
    }
}
