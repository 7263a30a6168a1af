/*
 * Checks that MetadataInputStream removes ICY metadata blocks at the set interval and passes each
 * block's text to the listener. The text is decoded as UTF-8, or as ISO-8859-1 where it is not
 * valid UTF-8. A source giving one byte per read must still yield whole titles, and the sink must
 * see the end of the stream only once. readLine must throw IOException for the input "ICY 200"
 * with no line end.
 */
package de.drasabex.mrrecord.android.player.stream;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.drasabex.mrrecord.android.player.httpstream.RecordSink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class MetadataInputStreamTest {

    /**
     * Writes one metadata block: a length byte counting 16-byte units, then the text padded with
     * spaces. A 24-byte text gives (24 + 15) / 16 = 2, so 32 bytes follow the length byte. The
     * expected titles carry no spaces, so the stream must drop the padding.
     */
    private static void block(ByteArrayOutputStream out, byte[] text) {
        int blocks = (text.length + 15) / 16;
        out.write(blocks);
        out.write(text, 0, text.length);
        for (int i = text.length; i < blocks * 16; i++) {
            out.write(' ');
        }
    }

    @Test
    public void removesMetadataEveryIntervalAndDecodesUtf8OrLatin1() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write("abcdefgh".getBytes(StandardCharsets.US_ASCII));
        block(stream, "StreamTitle='Grüße aus Köln';".getBytes(StandardCharsets.UTF_8));
        stream.write("ijklmnop".getBytes(StandardCharsets.US_ASCII));
        // A length byte of 0 is an empty block; the two-entry title list shows that nothing is
        // reported for it.
        stream.write(0);
        stream.write("qrstuvwx".getBytes(StandardCharsets.US_ASCII));
        // In ISO-8859-1, é and Ü are single bytes that are not valid UTF-8, and the expected title
        // shows this block read as Latin-1.
        block(stream, "StreamTitle='Café Über';".getBytes(StandardCharsets.ISO_8859_1));
        stream.write("yz".getBytes(StandardCharsets.US_ASCII));

        MetadataInputStream in = new MetadataInputStream(new ByteArrayInputStream(stream.toByteArray()));
        // An interval of 8 matches the layout above: 8 letters, a block, 8 letters, and so on.
        in.setMetaInterval(8);
        List<String> titles = new ArrayList<>();
        in.setListener(titles::add);
        assertArrayEquals("abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.US_ASCII), in.readNBytes(26));
        assertEquals(Arrays.asList("StreamTitle='Grüße aus Köln';", "StreamTitle='Café Über';"), titles);
    }

    @Test
    public void metadataInPiecesIsReadWholeAndTheEndIsReportedOnce() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write("abcd".getBytes(StandardCharsets.US_ASCII));
        block(stream, "StreamTitle='In Pieces';".getBytes(StandardCharsets.US_ASCII));
        stream.write("efgh".getBytes(StandardCharsets.US_ASCII));
        // the network hands over one byte a read
        InputStream network = new FilterInputStream(new ByteArrayInputStream(stream.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };

        MetadataInputStream in = new MetadataInputStream(network);
        // The interval matches the 4 letters before the block. With one byte per read, the length
        // byte and each of the 32 block bytes arrive in separate reads, yet the title must come
        // out whole.
        in.setMetaInterval(4);
        List<String> titles = new ArrayList<>();
        in.setListener(titles::add);
        AtomicInteger ends = new AtomicInteger();
        // Chunks are ignored here; only calls to finish are counted.
        in.setSink(new RecordSink() {
            public void onChunk(byte[] chunk) {
            }

            public void finish(byte[] chunk) {
                ends.incrementAndGet();
            }
        });
        assertArrayEquals("abcdefgh".getBytes(StandardCharsets.US_ASCII), in.readAllBytes());
        // A read after the end returns -1 again without calling finish a second time, so ends
        // stays 1.
        assertEquals(-1, in.read());
        assertEquals(Arrays.asList("StreamTitle='In Pieces';"), titles);
        assertEquals(1, ends.get());
        assertThrows(IOException.class, new MetadataInputStream(new ByteArrayInputStream("ICY 200".getBytes(StandardCharsets.US_ASCII)))::readLine);
    }
}
