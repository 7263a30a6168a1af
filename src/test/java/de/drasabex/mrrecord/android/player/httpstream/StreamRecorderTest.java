package de.drasabex.mrrecord.android.player.httpstream;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import de.drasabex.mrrecord.android.player.stream.MetadataInputStream;
import de.drasabex.mrrecord.android.ui.dialogs.WaitDialog;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamRecorderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void recordingLagsByTheBacklogAndStopEndsAtTheNextFrame() throws Exception {
        byte[] audio = new byte[30 * 417];
        for (int frame = 0; frame < audio.length; frame += 417) {
            System.arraycopy(Mp3FileStreamTest.bytes(0xFF, 0xFB, 0x90, 0x04), 0, audio, frame, 4);
        }
        MetadataInputStream in = new MetadataInputStream(new ByteArrayInputStream(audio));
        StreamRecorder recorder = new StreamRecorder(in, 0, new WaitDialog());
        in.readNBytes(4096);
        recorder.start();
        Thread.sleep(300);
        recorder.terminate();
        recorder.join();
        in.readNBytes(4096);

        File file = dir.newFile();
        recorder.startRecording(file);
        in.readNBytes(1024);
        recorder.stopRecording();
        in.readNBytes(2048);
        recorder.requestStop();
        assertArrayEquals(Arrays.copyOfRange(audio, 10 * 417, 13 * 417), Files.readAllBytes(file.toPath()));
    }
}
