/*
 * Opens a socket to a stream URL, sends the request built by IcecastProbe, follows 301 and 302
 * responses, and parses the response headers. It returns a MetadataInputStream positioned at the
 * first body byte. connect() makes up to 20 attempts, and the url field is replaced on each
 * redirect, so later attempts use the new location. getStream() connects on its first call and
 * returns the same stream afterwards. stationName is set during that connect and stays " - " until
 * an icy-name header is seen.
 */
package de.drasabex.mrrecord.android.player.stream;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import de.drasabex.bdk.net.IcecastProbe;
import de.drasabex.radio.Utils;

/**
 * This class handles HTTP connections to streams.
 *
 */
public class StreamConnection {

    private URL url;
    private String stationName = " - ";
    private InputStream stream;

    public StreamConnection(URL url) {
        this.url = url;
    }

    /**
     * Each line is split at its first colon, so values keep any leading space. A line without a
     * colon ends parsing and returns the headers gathered so far. With no header lines at all, the
     * empty first line does this and yields an empty map. Only an IOException is passed on to the
     * caller.
     */
    private Map<String, String> readHeaders(MetadataInputStream in) throws IOException {

        Map<String, String> headers = new HashMap<String, String>();

        try {
            String line = in.readLine();

            do {
                String[] parts = line.split(":", 2);
                headers.put(parts[0], parts[1]);
                line = in.readLine();
            } while(!line.equals(""));
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                e.printStackTrace();
            }
        }

        return headers;
    }

    private InputStream connect() throws IOException {

        MetadataInputStream meta;
        String line;
        Socket client;
        PrintWriter writer;


        for (int i = 0; i < 20; i++) {
            int port = url.getPort();
            // A URL with no explicit port gives -1 and falls back to the scheme's default port, 80
            // for http.
            port = port == -1 ? url.getDefaultPort() : port;

            client = new Socket();
            try {
                client.connect(new InetSocketAddress(url.getHost(), port), 2000);

                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(client.getOutputStream())));
                writer.write(IcecastProbe.buildRequest(url));
                writer.flush();

                meta = new MetadataInputStream(client.getInputStream());

                line = meta.readLine();

                // On success the socket stays open and the stream is returned. Any other status
                // closes the socket and tries again.
                if (line.contains("200 OK")) {

                    Map<String, String> headers = readHeaders(meta);
                    if (headers.containsKey("icy-name")) {
                        stationName = Utils.decodeTitle(headers.get("icy-name"));
                    }

                    if (headers.containsKey("icy-metaint"))
                        meta.setMetaInterval(Integer.parseInt(headers.get("icy-metaint").trim()));

                    // The header bytes passed through read() and were counted, so the counter is
                    // zeroed to line up the first metadata block, and they leave the sink's buffer.
                    meta.resetCounter();

                    return meta;
                }

                if (line.contains("301") || line.contains("302")) {
                    Map<String, String> headers = readHeaders(meta);

                    if (headers.containsKey("Location")) {
                        url = new URL(headers.get("Location"));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // A failed read or a bad header value closes the socket before the error goes on.
                IcecastProbe.closeQuietly(client);
                throw e;
            }

            IcecastProbe.closeQuietly(client);
        }
        throw new IOException("Could not connect.");
    }

    public InputStream getStream() throws IOException {

        if (stream == null)
            stream = connect();

        return stream;
    }

    public String getStationName() {
        return stationName;
    }
}
