/*
 * Reads an audio stream one byte at a time, cutting out the metadata block that follows every
 * metaInterval audio bytes and handing its text to the listener. Each returned byte also goes into
 * a 1024-byte buffer. When the buffer fills, the whole buffer goes to the sink's onChunk and
 * audioBytes grows, and at end of stream the sink gets finish once. Header lines pass through the
 * same read(), so resetCounter must run after the headers and before the audio. read() is
 * synchronized, so sink callbacks run while this stream's lock is held.
 */
package de.drasabex.mrrecord.android.player.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.jsoup.Jsoup;

import de.drasabex.mrrecord.android.player.httpstream.RecordSink;

public class MetadataInputStream extends InputStream {

    private InputStream source;
    private MetadataListener listener = null;
    /**
     * The default of Integer.MAX_VALUE leaves metadata handling off until setMetaInterval is
     * called, unless that many bytes pass first.
     */
    private int metaInterval = Integer.MAX_VALUE;
    private long bytesSinceMeta;
    private CharsetDecoder decoder;
    private RecordSink sink = null;

    private byte[] buffer;
    /**
     * Counts audio in whole 1024-byte chunks and stops growing once it reaches 220000, so it tops
     * out at 215 chunks, which is 220160.
     */
    private int audioBytes;
    private int bufferPos;

    public MetadataInputStream(InputStream source) {
        this.source = source;

        this.decoder = Charset.forName("UTF-8").newDecoder();
        this.bytesSinceMeta = 0;
        this.audioBytes = 0;
        this.bufferPos = 0;
        buffer = new byte[1024];
    }

    private void dispatchMetadata() throws IOException {
        String metadata;
        // One length byte gives the block size in units of 16, so a value of 2 means 32 bytes. A
        // value of 0, or end of stream, means there is no block, and the counter still restarts.
        int len = source.read();

        if (len > 0) {
            byte[] data = new byte[len * 16];
            // The block may arrive in several reads.
            new DataInputStream(this.source).readFully(data);
            if (listener != null) {
                try {
                    // Decoding serves only as a UTF-8 check: invalid bytes fall back to
                    // ISO-8859-1, and Jsoup strips any markup.
                    decoder.decode(ByteBuffer.wrap(data));
                    metadata = new String(data, "UTF-8");
                    listener.onMetadata(Jsoup.parse(metadata).text());
                } catch (CharacterCodingException e) {
                    metadata = new String(data, "ISO-8859-1");
                    listener.onMetadata(Jsoup.parse(metadata).text());
                }
            }
        }

        this.bytesSinceMeta = 0;
    }

    public String readLine() throws IOException {
        String line = "";
        char c;
        do {
            c = (char)this.read();
            // End of stream reads as -1, which becomes 0xFFFF after the cast.
            if (c == (char)-1)
                throw new IOException("End of stream while reading header.");

            if (c != '\r' && c != '\n')
                line += c;
        } while(c != '\r' && c != '\n');

        // Skip the '\n' following a '\r'
        if (c == '\r') {
            this.read();
        }

        return line;
    }

    public void setMetaInterval(int metaInterval) {
        this.metaInterval = metaInterval;
    }

    public void setListener(MetadataListener listener) {
        this.listener = listener;
    }

    public void setSink(RecordSink sink) {
        this.sink = sink;
    }

    public int getAudioBytes() {
        return this.audioBytes;
    }

    public void resetCounter() {
        this.bytesSinceMeta = 0;
        // The header bytes read so far are no audio for the sink.
        this.bufferPos = 0;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }

    @Override
    public synchronized int read() throws IOException {
        // The metadata block sits between audio bytes, so it is consumed before the next audio
        // byte is read.
        if (bytesSinceMeta == metaInterval)
            dispatchMetadata();

        bytesSinceMeta++;

        int b = this.source.read();

        // The sink hears of the end once, and the end is not stored as audio.
        if (b == -1) {
            if (sink != null) {
                sink.finish(buffer);
                sink = null;
            }
            return b;
        }

        buffer[bufferPos] = (byte) b;
        bufferPos++;

        if (bufferPos >= buffer.length) {
            if (sink != null) {
                sink.onChunk(buffer);
            }

            bufferPos = 0;

            if (audioBytes < 220000) {
                audioBytes += buffer.length;
            }
        }
        return b;
    }

    @Override
    public synchronized void reset() throws IOException {
        this.source.reset();
    }
}
