/*
 * Checks that Mp3FileStream writes nothing until an MPEG sync starting on a byte boundary appears,
 * even when the sync is split over several write calls. It then checks that finish writes its
 * chunk only up to the next sync. The second case shows that a finish chunk starting with a sync
 * adds nothing.
 */
package de.drasabex.mrrecord.android.player.httpstream;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Mp3FileStreamTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Turns int literals into bytes so values above 0x7F need no casts; StreamRecorderTest reuses
     * it to build frame headers.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void writesFromTheFirstByteAlignedSyncAndFinishesBeforeTheNext() throws Exception {
        File file = dir.newFile();
        Mp3FileStream out = new Mp3FileStream(file);
        out.write(bytes(0x00, 0x7F, 0x00));
        // 0x0F 0xFE holds eleven set bits in a row, but they do not start on a byte boundary, so
        // these bytes are skipped like the ones before them.
        out.write(bytes(0x0F, 0xFE, 0x00));
        out.write(bytes(0x12, 0xFF, 0xFB, 0x90));
        // This trailing 0xFF is followed by 0x54 in the next call, which does not complete a sync,
        // so it is written as audio.
        out.write(bytes(0x00, 0xFF));
        // 0x54 is written and the file ends before the FF FB that follows it.
        out.finish(bytes(0x54, 0xFF, 0xFB, 0x66));
        assertArrayEquals(bytes(0xFF, 0xFB, 0x90, 0x00, 0xFF, 0x54), Files.readAllBytes(file.toPath()));

        file = dir.newFile();
        out = new Mp3FileStream(file);
        out.write(bytes(0xFF, 0xFB, 0x90, 0x04));
        out.finish(bytes(0xFF, 0xFB, 0x90));
        assertArrayEquals(bytes(0xFF, 0xFB, 0x90, 0x04), Files.readAllBytes(file.toPath()));
    }
}
