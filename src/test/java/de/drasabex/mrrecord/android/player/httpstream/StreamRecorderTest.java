/*
 * Drives StreamRecorder over 30 identical MP3 frames of 417 bytes, read through a
 * MetadataInputStream by the test itself, and checks which whole frames each recording file holds.
 * After fillBacklog the recorder thread has ended, yet bytes the test reads from in still reach
 * the recording. So each test places its starts and stops only by how many bytes it has read.
 */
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

    /**
     * Frame n starts at byte 417 * n, so reads of 4096, 1024 and 2048 bytes end inside frames, not
     * on their starts.
     */
    private final byte[] audio = new byte[30 * 417];

    private final MetadataInputStream in = new MetadataInputStream(new ByteArrayInputStream(audio));

    {
        for (int frame = 0; frame < audio.length; frame += 417) {
            System.arraycopy(Mp3FileStreamTest.bytes(0xFF, 0xFB, 0x90, 0x04), 0, audio, frame, 4);
        }
    }

    private byte[] frames(int from, int to) {
        return Arrays.copyOfRange(audio, from * 417, to * 417);
    }

    /** Lets the recorder take 4096 bytes as its backlog, and fills it. */
    private void fillBacklog(StreamRecorder recorder) throws Exception {
        in.readNBytes(4096);
        recorder.start();
        Thread.sleep(300);
        recorder.terminate();
        recorder.join();
        in.readNBytes(4096);
    }

    @Test
    public void recordingLagsByTheBacklogAndStopEndsAtTheNextFrame() throws Exception {
        StreamRecorder recorder = new StreamRecorder(in, 0, new WaitDialog());
        fillBacklog(recorder);

        File file = dir.newFile();
        recorder.startRecording(file);
        in.readNBytes(1024);
        recorder.stopRecording();
        in.readNBytes(2048);
        recorder.requestStop();
        // Recording starts after 8192 bytes are read and stops after 9216. Lagging by the
        // 4096-byte backlog puts these points at 4096 and 5120. The first frames starting after
        // them are 10 (byte 4170) and 13 (byte 5421), so frames 10 to 12 are written.
        assertArrayEquals(frames(10, 13), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void stopWithoutRecordingIsIgnoredAndARestartOrTheEndFinishesAStoppingFile() throws Exception {
        StreamRecorder recorder = new StreamRecorder(in, 0, new WaitDialog());
        // A stop with nothing recording must not fail or change the next recording, which is
        // checked to match the first test.
        recorder.stopRecording();
        fillBacklog(recorder);

        File first = dir.newFile();
        recorder.startRecording(first);
        in.readNBytes(1024);
        recorder.stopRecording();
        File second = dir.newFile();
        recorder.startRecording(second);
        // The first file is complete right after the restart, with no further input read, and
        // equals the first test's file.
        assertArrayEquals(frames(10, 13), Files.readAllBytes(first.toPath()));

        in.readNBytes(1024);
        recorder.stopRecording();
        recorder.requestStop();
        // requestStop finishes the second file, which holds frames 18 and 19.
        assertArrayEquals(frames(18, 20), Files.readAllBytes(second.toPath()));
    }
}
