// Stand-in for an Icecast/Shoutcast radio station and for the station-list API (mrrecorder/api), on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths: /stream (endless silent MP3 at 128 kbit/s, ICY metadata with "Icy-MetaData: 1"),
 * /listen.pls (playlist naming /stream), /moved (302 to /stream), any path ending in /dataVersion/
 * or /station/ (station-list API answers from the data file), anything else 404. GET and POST
 * are answered alike. Run alone: java stubs/standin/StandInServer.java PORT [DATA_FILE]
 */
public class StandInServer {

    static final int META_INTERVAL = 8192;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, no padding, no CRC: 144 * 128000 / 44100 bytes. */
    static final int FRAME_SIZE = 417;
    static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0x04};
    /** A frame holds 1152 samples, 26.1 ms: 115 frames are about 3 seconds of audio. */
    static final int FRAMES_PER_TITLE = 115;
    /** Frames written together, then a sleep as long as they play (4 * 26.1 ms). */
    static final int FRAMES_PER_WRITE = 4;
    static final int SLEEP_MS = 104;

    private final int requestedPort;
    private final File dataFile;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public StandInServer(int port, File dataFile) {
        this.requestedPort = port;
        this.dataFile = dataFile;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        Thread acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getBase() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        closeQuietly(server);
        for (Socket client : clients) {
            closeQuietly(client);
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                Thread handler = new Thread(() -> handle(client), "standin-client");
                handler.setDaemon(true);
                handler.start();
            }
        } catch (IOException e) {
            // the server socket was closed by stop()
        }
    }

    private void handle(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String[] request = readLine(in).split(" ");
            boolean wantsMeta = false;
            int contentLength = 0;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                String[] header = line.split(":", 2);
                String name = header[0].trim();
                String value = header.length > 1 ? header[1].trim() : "";
                if (name.equalsIgnoreCase("Icy-MetaData")) {
                    wantsMeta = value.equals("1");
                } else if (name.equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(value);
                }
            }
            for (int i = 0; i < contentLength && in.read() != -1; i++) {
                // skip the request body
            }
            String path = request.length > 1 ? request[1].split("\\?", 2)[0] : "/";
            if (path.equals("/stream")) {
                stream(out, wantsMeta);
            } else if (path.equals("/listen.pls")) {
                reply(out, "200 OK", "Content-Type: audio/x-scpls",
                        "[playlist]\nNumberOfEntries=1\nFile1=" + getBase() + "/stream\n");
            } else if (path.equals("/moved")) {
                reply(out, "302 Found", "Location: " + getBase() + "/stream", "");
            } else if (path.endsWith("/dataVersion/")) {
                Matcher m = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(readData());
                String version = m.find() ? m.group(1) : "-1";
                reply(out, "200 OK", "Content-Type: application/json; charset=utf-8",
                        "{\"dataVersion\":[{\"data\":\"station\",\"version\":" + version + "}]}");
            } else if (path.endsWith("/station/")) {
                String data = readData();
                int start = data.indexOf('[', data.indexOf("\"station\""));
                String stations = data.substring(start, data.lastIndexOf(']') + 1);
                reply(out, "200 OK", "Content-Type: application/json; charset=utf-8",
                        "{\"station\":" + stations.replace("${radio}", getBase()) + "}");
            } else {
                reply(out, "404 Not Found", "Content-Type: text/plain", "Not found: " + path + "\n");
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent something this stand-in does not understand
        } finally {
            clients.remove(client);
        }
    }

    private String readData() throws IOException {
        return new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
    }

    private void reply(OutputStream out, String status, String header, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.0 " + status + "\r\n" + header + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** Sends silent MP3 frames until a write fails, a metadata block after every 8192 audio bytes. */
    private void stream(OutputStream out, boolean withMeta) throws IOException {
        // Always sends the SHOUTcast-style ICY status line; a real Icecast server answers with an
        // HTTP/1.0 200 OK status line instead.
        String head = "ICY 200 OK\r\nicy-name:Stand-in Radio\r\ncontent-type:audio/mpeg\r\n"
                + (withMeta ? "icy-metaint:" + META_INTERVAL + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        byte[] frame = new byte[FRAME_SIZE];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        long frames = 0;
        int sinceMeta = 0;
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        while (true) {
            chunk.reset();
            for (int f = 0; f < FRAMES_PER_WRITE; f++) {
                int off = 0;
                while (off < FRAME_SIZE) {
                    int n = withMeta ? Math.min(FRAME_SIZE - off, META_INTERVAL - sinceMeta) : FRAME_SIZE - off;
                    chunk.write(frame, off, n);
                    off += n;
                    sinceMeta += n;
                    if (withMeta && sinceMeta == META_INTERVAL) {
                        // A full title block is sent at every interval even when the title has not
                        // changed, whereas Icecast sends a single zero length byte in that case.
                        chunk.write(metadata("Stand-in Song " + (1 + frames / FRAMES_PER_TITLE)));
                        sinceMeta = 0;
                    }
                }
                frames++;
            }
            chunk.writeTo(out);
            out.flush();
            try {
                // Pacing follows playing speed from the first frame, with none of the initial
                // burst that Icecast sends a new listener by default.
                Thread.sleep(SLEEP_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One length byte n, then n * 16 bytes: StreamTitle='...'; padded with zero bytes. */
    static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int n = (text.length + 15) / 16;
        byte[] block = new byte[1 + n * 16];
        block[0] = (byte) n;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** Reads one header line (bytes as ISO-8859-1) without its CRLF or LF. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new IOException("connection closed in the header");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // nothing left to do
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/stations.json");
        if (!data.isFile()) {
            System.err.println("Data file not found: " + data.getAbsolutePath());
        }
        StandInServer s = new StandInServer(port, data);
        s.start();
        System.out.println("Stand-in radio station:  " + s.getBase() + "/stream (playlist "
                + s.getBase() + "/listen.pls, redirect " + s.getBase() + "/moved)");
        System.out.println("Stand-in station-list API: " + s.getBase() + "/mrrecorder/api/ (data file "
                + data.getAbsolutePath() + ")");
        System.out.println("Runs until killed.");
        Thread.currentThread().join();
    }
}
