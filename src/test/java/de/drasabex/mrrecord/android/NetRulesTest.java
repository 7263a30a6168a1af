/*
 * Plain JUnit tests, without Robolectric, of network and file-name rules. Most cases start a small
 * local socket server with a fixed reply and check how Utils.resolveStreamUrl, IcecastProbe,
 * StreamConnection and LineReader react; the rest covers Utils.uniqueFile,
 * MrRecorderUtils.sanitizeFileName and the error path of addStationAsync.
 */
package de.drasabex.mrrecord.android;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import de.drasabex.bdk.net.IcecastProbe;
import de.drasabex.bdk.net.LineReader;
import de.drasabex.mrrecord.android.player.stream.StreamConnection;
import de.drasabex.radio.Utils;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

public class NetRulesTest {

    /**
     * An ICY status line, one header and the blank line that ends the head.
     */
    private static final String ICY = "ICY 200 OK\r\nicy-name:Canned\r\n\r\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String refusedUrl() throws IOException {
        // Binds a free local port and closes it at once, so the returned URL normally refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Answers every connection with the reply after its request head; null closes at once. */
    private static String serve(String reply) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The accept loop runs in a daemon thread for the rest of the JVM and serves every
        // connection with the same reply.
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), ISO_8859_1));
                    // Skips the request head up to its empty line before answering. A client that
                    // leaves early makes readLine return null, and the resulting
                    // NullPointerException is swallowed as a RuntimeException.
                    while (reply != null && !in.readLine().isEmpty()) {
                    }
                    client.getOutputStream().write(reply == null ? new byte[0] : reply.getBytes(ISO_8859_1));
                } catch (IOException | RuntimeException e) {
                    // the client left early
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    private static boolean probe(String reply) throws IOException {
        return IcecastProbe.isShoutcastStream(new URL(serve(reply)));
    }

    @Test
    public void uniqueFileCountsWithTwoDigitsKeepingUnderscores() throws Exception {
        File first = new File(tmp.newFolder("my_records"), "a_b.mp3");
        // The name is kept while a_b.mp3 does not exist; after that the counter runs from _01 to
        // _10 with two digits, and the underscore in a_b stays.
        assertEquals(first, Utils.uniqueFile(first, ".mp3"));
        first.createNewFile();
        for (int i = 1; i <= 10; i++) {
            File next = Utils.uniqueFile(first, ".mp3");
            assertEquals(new File(first.getParentFile(), String.format("a_b_%02d.mp3", i)), next);
            next.createNewFile();
        }
    }

    @Test
    public void resolveStreamUrlKeepsStreamsAndTakesThePagesFirstLink() throws Exception {
        String stream = serve(ICY);
        // Cases: a stream URL, a playlist's File1 entry, a page's first href, a page without a
        // link, and a refused port. Only the last gives null.
        assertEquals(stream, Utils.resolveStreamUrl(stream));
        String playlist = serve("HTTP/1.0 200 OK\r\nContent-Type: audio/x-scpls\r\n\r\n[playlist]\nFile1=" + stream + "\n");
        assertEquals(stream, Utils.resolveStreamUrl(playlist));
        String page = serve("HTTP/1.0 200 OK\r\n\r\n<p>Live</p>\n<a href=\"http://radio.example/live\">on air</a>\n");
        assertEquals("http://radio.example/live", Utils.resolveStreamUrl(page));
        String plain = serve("HTTP/1.0 200 OK\r\n\r\nno link\n");
        assertEquals(plain, Utils.resolveStreamUrl(plain));
        assertNull(Utils.resolveStreamUrl(refusedUrl()));
    }

    @Test
    public void probeTellsStreamsByStatusAndIcyHeadersAndFollowsRedirects() throws Exception {
        assertTrue(probe(ICY));
        // An icy-metaint header or an audio content type also marks a stream; text/html does not.
        assertTrue(probe("HTTP/1.0 200 OK\r\nicy-metaint:8192\r\n\r\n"));
        assertFalse(probe("HTTP/1.0 200 OK\r\nContent-Type:text/html\r\n\r\n<html>"));
        assertTrue(probe("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n"));
        // A 302 is followed to its Location; a 302 without Location, or a connection closed
        // without a reply, throws IOException.
        assertTrue(probe("HTTP/1.0 302 Found\r\nLocation: " + serve(ICY) + "\r\n\r\n"));
        assertThrows(IOException.class, () -> probe("HTTP/1.0 302 Found\r\nServer: canned\r\n\r\n"));
        assertThrows(IOException.class, () -> probe(null));
    }

    private interface Open {
        Object open(URL url) throws IOException;
    }

    @Test
    public void probeAndStreamCloseTheirSocketWhenTheStatusLineBreaksOff() throws Exception {
        // Both openers meet the same broken reply: the partial status line "HTTP/1.0 30", followed
        // by the end of output.
        for (Open open : new Open[] {IcecastProbe::isShoutcastStream, url -> new StreamConnection(url).getStream()}) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                URL url = new URL("http://127.0.0.1:" + server.getLocalPort() + "/");
                CompletableFuture<Object> opened = CompletableFuture.supplyAsync(() -> {
                    try {
                        return open.open(url);
                    } catch (IOException e) {
                        return e;
                    }
                });
                try (Socket client = server.accept()) {
                    client.getOutputStream().write("HTTP/1.0 30".getBytes(ISO_8859_1));
                    client.shutdownOutput();
                    client.setSoTimeout(5000);
                    // the request, then the end that the client's close sends
                    while (client.getInputStream().read() != -1) {
                    }
                }
                // The IOException is returned by the future rather than thrown, so instanceof
                // checks that either opener reported the broken status line.
                assertTrue(opened.get(5, TimeUnit.SECONDS) instanceof IOException);
            }
        }
    }

    @Test
    public void lineReaderSplitsCrLfAndLfAndFailsAtTheEnd() throws Exception {
        // CRLF and bare LF both end a line; the trailing "rest" has no line end, so the fourth
        // read throws instead of returning it.
        LineReader reader = new LineReader(new ByteArrayInputStream("icy-name:A\r\nb\n\r\nrest".getBytes(ISO_8859_1)));
        assertEquals("icy-name:A", reader.readLine());
        assertEquals("b", reader.readLine());
        assertEquals("", reader.readLine());
        assertThrows(IOException.class, reader::readLine);
    }

    @Test
    public void fileNamesLoseReservedCharactersAndOuterSpaces() {
        // Every reserved character, including both slashes of the scheme, becomes an underscore;
        // only outer spaces are trimmed.
        assertEquals("http_radio_a_b_c_d_e_f_g_h_", MrRecorderUtils.sanitizeFileName("http://radio/a\\b?c:d*e\"f|g<h>"));
        assertEquals("Artist - Song", MrRecorderUtils.sanitizeFileName(" Artist - Song "));
    }

    @Test
    public void addingNoStationReportsErrorAdd() throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        // With null arguments the callback must receive showError with R.string.error_add;
        // showAdded completes with 0 so that path fails the assertion instead of hanging.
        MrRecorderUtils.addStationAsync(null, null, new MrRecorderUtils.AddStationCallback() {
            public void showError(int hintResId) { result.complete(hintResId); }
            public void showAdded(String stationName) { result.complete(0); }
        });
        assertEquals(R.string.error_add, (int) result.get(10, TimeUnit.SECONDS));
    }
}
