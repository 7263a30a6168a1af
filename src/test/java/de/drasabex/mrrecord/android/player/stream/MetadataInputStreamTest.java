package de.drasabex.mrrecord.android.player.stream;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MetadataInputStreamTest {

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
        stream.write(0);
        stream.write("qrstuvwx".getBytes(StandardCharsets.US_ASCII));
        block(stream, "StreamTitle='Café Über';".getBytes(StandardCharsets.ISO_8859_1));
        stream.write("yz".getBytes(StandardCharsets.US_ASCII));

        MetadataInputStream in = new MetadataInputStream(new ByteArrayInputStream(stream.toByteArray()));
        in.setMetaInterval(8);
        List<String> titles = new ArrayList<>();
        in.setListener(titles::add);
        assertArrayEquals("abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.US_ASCII), in.readNBytes(26));
        assertEquals(Arrays.asList("StreamTitle='Grüße aus Köln';", "StreamTitle='Café Über';"), titles);
    }
}
