package de.drasabex.mrrecord.android.player.httpstream;

import android.util.Log;

import de.drasabex.radio.BitSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes nothing until a buffer holds an accepted MP3 frame sync; from then on buffers pass
 * through unchanged.
 */
public class Mp3FileStream extends FileOutputStream {

    private boolean foundStart = false;

    public Mp3FileStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public void write(byte[] buffer) throws IOException {

        if (foundStart) {
            super.write(buffer);
        } else {
            scanForStart(buffer);
        }
    }

    private void scanForStart(byte[] buffer) throws IOException {

        BitSet bits = BitSet.fromBytes(buffer);

        int pos = -1;

        // Look for 11 consecutive set bits (MP3 frame sync)
        for (int bit = 0, setBits = 0; bit < bits.length(); bit++) {
            if (bits.get(bit)) setBits++; else setBits = 0;
            if (setBits == 11) { pos = bit; break; }
        }

        if (pos != -1) {

            // Only a run starting at a byte's first bit is used; otherwise this buffer is dropped
            // and the next one is scanned. With pos 18, start is (18 - 10) / 8 = 1.
            if (pos % 8 != 2) return;

            int start = (pos - 10) / 8;
            foundStart = true;
            super.write(buffer, start, buffer.length - start);
            Log.d(getClass().getName(), "found MP3 begin");
        }
    }

    private void scanForEnd(byte[] buffer) throws IOException {

        BitSet bits = BitSet.fromBytes(buffer);

        int pos = -1;
        for (int bit = 0, setBits = 0; bit < bits.length(); bit++) {
            if (bits.get(bit)) setBits++; else setBits = 0;
            if (setBits == 11) { pos = bit; break; }
        }

        if (pos != -1) {

            if (pos % 8 != 2) return;

            // Same arithmetic. Bytes before stop are written and the rest is discarded; without an
            // accepted sync, nothing from this buffer is written.
            int stop = (pos - 10) / 8;

            super.write(buffer, 0, stop);
            Log.d(getClass().getName(), "found MP3 end");
        }
    }

    /**
     * The file is closed even when no end sync was found or the last write failed.
     */
    public void finish(byte[] buffer) {

        try {
            try {
                this.scanForEnd(buffer);
            } finally {
                close();
            }
        } catch (IOException e) {
            Log.e(getClass().getName(), "Exception occoured.", e);
        }

    }
}
