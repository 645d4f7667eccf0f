package com.milafen.kmbapi.controller.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import android.util.Log;

import app.data.dao.UsageSummaryQuery;
import app.state.SessionState;
import app.timesync.DeviceTimeKeeper;
import com.milafen.kmbapi.proxydata.DataUsageSummary;
import stream.StreamParser;

/**
 * The HTTP transport of the web-service client: GET and POST of JSON over HttpURLConnection.
 */
public class HttpRequests {

    /**
     * Sends a GET with the given headers and hands the response body to the parser.
     * A status outside 2xx throws an IOException that carries the status and the body.
     */
    public Object get(String url, Map<String, String> headers, int timeoutMs, StreamParser parser) throws IOException {
        HttpURLConnection connection = open(url, headers, timeoutMs);
        try {
            connection.setRequestMethod("GET");
            return parser.parse(responseStream(connection, url.length()));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a JSON body with the given headers and returns the response body.
     */
    public String post(String url, Map<String, String> headers, String jsonBody, int timeoutMs) throws IOException {
        HttpURLConnection connection = open(url, headers, timeoutMs);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] body = (jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body);
            }
            return readStream(responseStream(connection, url.length() + body.length));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream as UTF-8 text; a null stream gives an empty string.
     */
    public static String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[4096];
            int read;
            while ((read = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        } finally {
            is.close();
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    private static HttpURLConnection open(String url, Map<String, String> headers, int timeoutMs) throws IOException {
        // spaces in the path or query (dates with times) are sent encoded
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static InputStream responseStream(HttpURLConnection connection, long sent) throws IOException {
        int status = connection.getResponseCode();
        recordUsage(sent, Math.max(0, connection.getContentLengthLong()));
        if (status < 200 || status >= 300) {
            String message = readStream(connection.getErrorStream());
            throw new IOException("HTTP " + status + " from " + connection.getURL() + (message.isEmpty() ? "" : ": " + message));
        }
        return connection.getInputStream();
    }

    /**
     * Adds the request's bytes (sent: its URL and body; received: its response body) to the device's
     * DataUsage row of the day (the Data Usage report). A failure to record is logged; the request goes on.
     */
    private static void recordUsage(long sent, long received) {
        if (SessionState.appContext == null) return; // no app, no database (the transport used alone)
        try {
            DataUsageSummary usage = new DataUsageSummary();
            usage.setUsageDate(((DeviceTimeKeeper) DeviceTimeKeeper.getInstance()).currentDate());
            usage.setSentBytes(sent);
            usage.setReceivedBytes(received);
            new UsageSummaryQuery().save(usage);
        } catch (Exception e) {
            Log.w("HttpRequests", "data usage not recorded: " + e);
        }
    }
}
