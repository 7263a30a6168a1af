/*
 * Receives stream audio one full chunk at a time, then one final call at the end of the stream.
 */
package de.drasabex.mrrecord.android.player.httpstream;

import java.io.IOException;

public interface RecordSink {

    void onChunk(byte[] chunk) throws IOException;
    void finish(byte[] chunk);
}
