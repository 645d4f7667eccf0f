package com.milafen.kmbapi.controller.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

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
            return parser.parse(responseStream(connection));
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
            return readStream(responseStream(connection));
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

    private static InputStream responseStream(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            String message = readStream(connection.getErrorStream());
            throw new IOException("HTTP " + status + " from " + connection.getURL() + (message.isEmpty() ? "" : ": " + message));
        }
        return connection.getInputStream();
    }
}
