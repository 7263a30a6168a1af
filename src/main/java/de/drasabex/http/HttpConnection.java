/*
 * Performs a blocking HTTP request that reads a JSON object and reports the result through an
 * optional Callback. getJson sends a GET, and fetchJson with non-null content sends a POST
 * carrying that body. The most recently opened connection is kept in a field, so a later call with
 * cancel set can disconnect it first. Every call ends by disconnecting the connection it opened,
 * whether the parse succeeded or an exception led to onFailure.
 */
package de.drasabex.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpConnection {

    public interface Callback {
        void onFailure();

        void onSuccess(JSONObject json);
    }

    private Callback listener;
    private HttpURLConnection connection;

    public HttpConnection() {
        listener = null;
        connection = null;
    }

    /**
     * Disconnects only HTTP or HTTPS connections; null or any other type is ignored.
     */
    private void disconnectQuietly(URLConnection connection) {
        if (connection != null) {
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).disconnect();
            } else if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void getJson(String address) {
        fetchJson(address, false, null);
    }

    public void fetchJson(String address, boolean cancel, String content) {
        if (cancel) {
            disconnectQuietly(connection);
        }
        HttpURLConnection connection = null;
        try {
            // Open connection
            URL url = new URL(address);
            connection = (HttpURLConnection) url.openConnection();
            // Stored before any I/O so that a cancelling call can reach it while this call is
            // still blocked.
            this.connection = connection;
            // Set parameters
            connection.setDoInput(true);
            // Output only for content: on Android it turns a GET into a POST.
            connection.setDoOutput(content != null);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "application/json");
            // Send content
            if (content != null) {
                connection.setRequestMethod("POST");
                OutputStream out = connection.getOutputStream();
                out.write(content.getBytes());
                out.close();
            }
            // Read data
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                arrayOut.write(buffer, 0, length);
            }
            // The whole body is buffered and decoded as UTF-8 before parsing, so a body that is
            // not a JSON object throws and ends in onFailure.
            String response = arrayOut.toString("UTF-8");
            in.close();
            JSONObject json = new JSONObject(response);
            // Send success callback
            if (listener != null) {
                listener.onSuccess(json);
            }
        } catch (Exception e) {
            // Log exception
            Log.w(this.getClass().getName(), e);
            // Send failure callback
            if (listener != null) {
                listener.onFailure();
            }
        } finally {
            // Uses the local variable, not the field, so it closes this call's own connection even
            // if another call has replaced the field.
            disconnectQuietly(connection);
        }
    }
}
